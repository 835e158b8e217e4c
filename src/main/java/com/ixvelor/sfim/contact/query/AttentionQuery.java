/*
 * Builds list items for colleagues marked for attention. queryAttentionBuddies walks the colleague
 * list from BuddyManager and skips anyone not marked or already left. It keeps those the filter
 * matches, or all of them when the filter is null, as clones flagged attentionForContact, and
 * query wraps each clone in a ContactItem2.
 */
package com.ixvelor.sfim.contact.query;

import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttentionQuery {
    public static final List<ContactItem> query(ContactFilter filter) {
        //过滤联系人
        List<Buddy> buddies = queryAttentionBuddies(filter);
        //构建ListItem
        List<ContactItem> items = new ArrayList<>(buddies.size());
        for (Buddy buddy : buddies) {
            items.add(new ContactItem2(buddy, 1));
        }

        return items;
    }

    /**
     * 查询关注联系人
     * <p/>
     */
    private static final List<Buddy> queryAttentionBuddies(ContactFilter filter) {
        // 获取同事
        List<Buddy> buddies = BuddyManager.getInstance().getColleagues();
        List<Buddy> atds = new ArrayList<>();

        Iterator<Buddy> iter = buddies.iterator();
        while (iter.hasNext()) {
            Buddy p = iter.next();
            // Unmarked and departed colleagues are skipped outright, so they are neither returned
            // nor removed from the colleague list.
            if (!p.attention || p.isLeaved()) {
                continue;
            }
            // 过滤
            if (filter == null || ContactSearch.matchesBuddy(p, filter)) {
                // The flag is set on the object clone() returns, not on p itself.
                Buddy c = p.clone();
                c.attentionForContact = true;
                atds.add(c);
            } else {
                // A filter miss is removed, through the iterator, from the list getColleagues
                // returned.
                iter.remove();
            }
        }

        return atds;
    }
}
