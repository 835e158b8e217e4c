/*
 * Builds list items for the current user's colleagues. queryBuddies takes the colleague list from
 * BuddyManager and strips, through its iterator, every entry that is not a friend, whose
 * friendCompanyId differs from the user's currentCompanyId, or who has left. When a filter is
 * given it also strips entries the filter does not match. query then wraps each survivor in a
 * ContactItem2.
 */
package com.ixvelor.sfim.contact.query;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BuddyQuery2 {
    public static final List<ContactItem> query(ContactFilter filter) {
        //过滤联系人
        List<Buddy> buddies = queryBuddies(filter);
        //构建ListItem
        List<ContactItem> items = new ArrayList<>(buddies.size());
        for (Buddy buddy : buddies) {
            items.add(new ContactItem2(buddy, 1));
        }

        return items;
    }

    /**
     * 查询联系人
     * <p/>
     */
    private static final List<Buddy> queryBuddies(ContactFilter filter) {
        // 获取同事
        List<Buddy> buddies = BuddyManager.getInstance().getColleagues();
        // 过滤
        if (filter != null) {
            // friendCompanyId is checked non-null before equals, so a null currentCompanyId
            // matches no one and every entry is removed.
            Long compayId = AccountManager.getCurrentUser().currentCompanyId;
            Iterator<Buddy> iter = buddies.iterator();
            while (iter.hasNext()) {
                Buddy p = iter.next();
                // 只保留匹配、是好友、属于当前公司且未离职的联系人
                if (ContactSearch.matchesBuddy(p, filter) && p.isFriend() &&
                        p.friendCompanyId != null && p.friendCompanyId.equals(compayId)
                        && !p.isLeaved()) {
                    // 保留
                } else {
                    iter.remove();
                }
            }
        } else {
            // A null or empty colleague list is returned untouched before the current user is
            // looked up.
            if (buddies == null || buddies.isEmpty()) {
                return buddies;
            }

            Iterator<Buddy> iter = buddies.iterator();
            Long compayId = AccountManager.getCurrentUser().currentCompanyId;
            while (iter.hasNext()) {
                Buddy p = iter.next();
                // Same friend, company and departure rules as the filtered branch, without the
                // text match.
                if (!(p.isFriend() && p.friendCompanyId != null && p.friendCompanyId.equals(compayId))
                        || p.isLeaved()) {
                    iter.remove();
                }
            }
        }

        return buddies;
    }
}
