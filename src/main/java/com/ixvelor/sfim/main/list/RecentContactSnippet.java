/*
 * Builds the digest line of a recent-contact row from MessageHelper's summary, adds an
 * unread-count prefix for ordinary contacts, and reports every row as not a team session.
 */
package com.ixvelor.sfim.main.list;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.information.model.GroupAccountRecentContact;
import com.ixvelor.sfim.information.model.ServiceInformationRecentContact;
import com.ixvelor.sfim.main.reminder.UnreadFormatter;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.widget.EcpRemindRecentContact;

public class RecentContactSnippet extends RecentContactItemView{

    @Override
    protected String getDigest() {

        // The prefix is added only when the unread count is above zero and the contact is none of
        // the three special kinds. For example, 4 unread on a plain contact gives the formatted
        // count, a space, then the summary.
        if (!(recentContact.getUnreadCount() <= 0
                || recentContact instanceof GroupAccountRecentContact
                || recentContact instanceof ServiceInformationRecentContact
                || recentContact instanceof EcpRemindRecentContact)) {
            return withUnreadCount(MessageHelper.getRecentContactSummary(recentContact));
        }

        return MessageHelper.getRecentContactSummary(recentContact);
    }

    @Override
    protected boolean isTeamSession() {
        return false;
    }

    protected String withUnreadCount(String string) {
        String unread = String.format(NimApplication.getInstance().getString(R.string.main_msg_unread_msg_count),
                UnreadFormatter.formatBadgeCount(recentContact.getUnreadCount()));
        return unread + " " + string;
    }
}
