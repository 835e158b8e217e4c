/*
 * Orders information entries for a list: pinned ones go ahead of the rest, and each group is
 * newest first.
 */
package com.ixvelor.sfim.main.comparator;

import com.ixvelor.sfim.information.model.InformationItemWrapper;

import java.util.Comparator;

/**
 * Pinned entries first (latest pin first), then newest publish time first.
 */
public class InnerInfoComparator implements Comparator<InformationItemWrapper> {

    @Override
    public int compare(InformationItemWrapper lhs, InformationItemWrapper rhs) {
        if (lhs.isTop() != rhs.isTop()) {
            return lhs.isTop() ? -1 : 1;
        }
        // Pinned entries compare by pin time and others by publish time; the mixed case has
        // already returned.
        long l = lhs.isTop() ? lhs.getTopTime() : lhs.getPublishTime();
        long r = rhs.isTop() ? rhs.getTopTime() : rhs.getPublishTime();
        return l == r ? 0 : (l > r ? -1 : 1);
    }
}
