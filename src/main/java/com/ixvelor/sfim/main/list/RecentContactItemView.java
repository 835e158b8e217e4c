/*
 * Base class for a recent-contacts row's text; a subclass reads the stored contact to answer both
 * methods.
 */
package com.ixvelor.sfim.main.list;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Text of one row of the recent-contacts list: the subclass builds the digest line for the
 * contact the row shows and tells whether it is a team session.
 */
public abstract class RecentContactItemView {
    /**
     * Stays null until setRecentContact is called.
     */
    protected RecentContact recentContact;

    public void setRecentContact(RecentContact recentContact) {
        this.recentContact = recentContact;
    }

    protected abstract String getDigest();

    protected abstract boolean isTeamSession();
}
