/*
 * Orders information entries by publish time, newest first.
 */
package com.ixvelor.sfim.main.comparator;

import com.ixvelor.sfim.information.model.InformationItemWrapper;

import java.util.Comparator;

/**
 * Newest publish time first.
 */
public class NewInformationComparator implements Comparator<InformationItemWrapper> {

    @Override
    public int compare(InformationItemWrapper lhs, InformationItemWrapper rhs) {
        long l = lhs.getPublishTime();
        long r = rhs.getPublishTime();
        // An explicit comparison is used because a subtraction could overflow the int result for
        // far-apart longs.
        return l == r ? 0 : (l > r ? -1 : 1);
    }
}
