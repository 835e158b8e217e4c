/*
 * Builds list items for the members of one team. queryMembers reads the members of tid from
 * TeamManager and skips null entries, members the filter does not match, and members whose Buddy
 * has left. It wraps each remaining member in a TeamMemberContact. query turns every member into
 * an item, while queryExcludingSelf skips the one whose contact id equals the current user's
 * accid. Items sort by display name through PinyinComparator and are sectioned by the name's
 * initial.
 */
package com.ixvelor.sfim.contact.query;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.search.PinyinComparator;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.TeamMemberContact;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberQuery {
    public static final List<ContactItem> query(ContactFilter filter, String tid) {
        List<TeamMemberContact> tc = queryMembers(filter, tid);
        //构建ListItem
        List<ContactItem> items = new ArrayList<>(tc.size());
        for (TeamMemberContact p : tc) {
            items.add(createMemberItem(p));
        }
        return items;
    }

    public static final List<ContactItem> queryExcludingSelf(ContactFilter filter, String tid) {
        List<TeamMemberContact> tc = queryMembers(filter, tid);
        //构建ListItem
        List<ContactItem> items = new ArrayList<>(tc.size());
        for (TeamMemberContact p : tc) {
            // With a current accid of "a1", a member whose contact id is "a1" is skipped and
            // everyone else is kept.
            if (TextUtils.equals(AccountManager.getCurrentUser().accid, p
                    .getContactId())) {
                continue;
            }
            items.add(createMemberItem(p));
        }
        return items;
    }

    /**
     * 查询群成员
     * <p/>
     */
    private static final List<TeamMemberContact> queryMembers(ContactFilter filter, String tid) {
        List<TeamMember> members = TeamManager.getInstance().getMembers(tid);

        List<TeamMemberContact> atds = new ArrayList<>();
        // Null member entries are skipped before any lookup.
        for (TeamMember p : members) {
            if (p != null) {
                // With a null filter every non-null, non-departed member is kept.
                if (filter == null || ContactSearch.matchesMember(p, filter)) {
                    // A member with no Buddy record is kept; only a known, departed buddy is
                    // excluded.
                    Buddy b = BuddyManager.getInstance().getBuddy(p.getAccount());
                    if (b != null && b.isLeaved()) {
                        continue;
                    }
                    atds.add(new TeamMemberContact(p));
                }
            }
        }

        return atds;
    }

    /**
     * 群成员
     */
    private static ContactItem createMemberItem(final TeamMemberContact item) {
        return new ContactItem2(item, 3) {

            @Override
            public int compareContact(ContactItem2 item) {
                // Both sides are cast to TeamMemberContact, so this comparison only works against
                // other member items.
                return TeamMemberQuery.compareMembers((TeamMemberContact) getContact(), (TeamMemberContact) item
                        .getContact());
            }

            @Override
            public String getSectionKey() {
                // Uses "?" when there is no contact, and "#" when initialOf gives no section for
                // the display name.
                Contact c = this.getContact();
                if (c == null) {
                    return "?";
                }
                String section = PinyinComparator.initialOf(c.getDisplayname());
                if (!TextUtils.isEmpty(section)) {
                    return section;
                }
                return "#";
            }
        };
    }

    /**
     * Delegates to PinyinComparator on display names, so members are ordered by name as that
     * comparator ranks them.
     */
    private static int compareMembers(TeamMemberContact a,
                               TeamMemberContact b) {
        return PinyinComparator.compare(a.getDisplayname(),
                b.getDisplayname());
    }

}
