/*
 * Turns the caller's recent-session list into contact items. filterRecentContacts first removes,
 * in place, one-to-one sessions with a known non-colleague and team sessions for a known team the
 * user is not in. query then maps each remaining one-to-one session to its Buddy and each team
 * session to a TeamContact. Every item gets section key "#" and a compareContact that always
 * returns -1.
 */
package com.ixvelor.sfim.contact.query;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.TeamContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人最近联系人处理类
 */
public final class RecentQuery {
    public static final List<ContactItem> query(ContactFilter filter, final List<RecentContact> recentContacts) {
        //获取我最近的联系人（好友）
        List<RecentContact> recent = filterRecentContacts(recentContacts);
        // filterRecentContacts never returns null, so this guard only ends early on an empty
        // result.
        if (recent == null || recent.isEmpty()) {
            return new ArrayList<>();
        }

        List<ContactItem> items = new ArrayList<>();

        for (int i = 0; i < recent.size(); i++) {
            // Only P2P and Team sessions produce items; other session types are skipped.
            RecentContact contact = recent.get(i);
            //单聊会话
            if (contact.getSessionType() == SessionTypeEnum.P2P) {
                Buddy buddy = BuddyManager.getInstance().getBuddy(contact.getContactId());
                // Unknown accounts and departed colleagues are dropped here, since the filter step
                // keeps sessions whose buddy lookup returns null.
                if (buddy != null && !buddy.isLeaved()) {
                    items.add(new ContactItem2(buddy, 1) {
                        @Override
                        public int compareContact(ContactItem2 item) {
                            // Returning -1 for every comparison ranks each recent item ahead of
                            // whatever it is compared with, regardless of the other item.
                            return -1;
                        }

                        @Override
                        public String getSectionKey() {
                            return "#";
                        }
                    });
                }
            }
            //群会话
            else if (contact.getSessionType() == SessionTypeEnum.Team) {
                Team team = TeamManager.getInstance().getTeam(contact.getContactId());
                TeamContact item = new TeamContact(team);
                items.add(new ContactItem2(item, 2) {
                    @Override
                    public int compareContact(ContactItem2 item) {
                        return -1;
                    }

                    @Override
                    public String getSectionKey() {
                        return "#";
                    }
                });
            }
        }

        return items;
    }

    /**
     * 获取最近联系人
     */
    private static List<RecentContact> filterRecentContacts(final List<RecentContact> recentContacts) {
        // The caller's list is filtered in place and returned, so the caller's own list loses the
        // removed sessions too.
        List<RecentContact> recent = recentContacts;
        if (recent == null || recent.isEmpty()) {
            return new ArrayList<>();
        }
        Iterator<RecentContact> iter = recent.iterator();
        while (iter.hasNext()) {
            RecentContact p = iter.next();
            //过滤掉单聊中对方不是同事的会话
            if (p.getSessionType() == SessionTypeEnum.P2P) {
                Buddy buddy = BuddyManager.getInstance().getBuddy(p.getContactId());
                // Sessions whose buddy cannot be found are kept; only a known non-colleague is
                // removed.
                if (buddy != null && !buddy.isColleague()) {
                    iter.remove();
                }
            }
            //过滤掉群聊、非我所在群
            else if (p.getSessionType() == SessionTypeEnum.Team) {
                Team team = TeamManager.getInstance().getTeam(p.getContactId());
                // A team missing from TeamManager is likewise kept; only a known team the user is
                // not in is removed.
                if (team != null && !team.isMyTeam()) {
                    iter.remove();
                }
            }
        }

        return recent;
    }
}
