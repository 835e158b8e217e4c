/*
 * add collects items and clears any built list. build groups the items through
 * BaseContactItem.groupOf, sorts the groups and the items in each, and stores the rows with the
 * label positions. getItemList builds lazily when no list is current. Each build starts from all
 * added items.
 */
package com.ixvelor.sfim.contact.core.adapter;

import android.text.TextUtils;

import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.item.LabelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表数据源：收集条目，build() 按分组排序并插入分组标签
 */
public class ContactDataSource {

    private final BaseContactItem groups;
    private final List<ContactItem> items = new ArrayList<>();
    private ItemList itemList;

    public ContactDataSource(BaseContactItem groups) {
        // With null groups there are no defined groups, so every item falls into the untitled "?"
        // group and no label rows appear.
        this.groups = groups != null ? groups : new BaseContactItem();
    }

    public void add(ContactItem item) {
        if (item != null) {
            items.add(item);
            // Clearing the cached list makes the next getItemList rebuild with this item.
            itemList = null;
        }
    }

    /**
     * Sorts the items into their groups: groups by order, items within a group by
     * ContactItem2.compareContact (others by item type); a titled group starts with its label row.
     */
    public void build() {
        // Groups have no equals of their own. Identity is enough because groupOf returns the same
        // stored instance for a key.
        final Map<BaseContactItem.Group, List<ContactItem>> byGroup = new IdentityHashMap<>();
        List<BaseContactItem.Group> order = new ArrayList<>();
        for (ContactItem item : items) {
            BaseContactItem.Group group = groups.groupOf(item.getSectionKey());
            List<ContactItem> list = byGroup.get(group);
            if (list == null) {
                list = new ArrayList<>();
                byGroup.put(group, list);
                // Only groups that received an item are listed, so no empty group gets a label.
                order.add(group);
            }
            list.add(item);
        }
        Collections.sort(order, new Comparator<BaseContactItem.Group>() {
            @Override
            public int compare(BaseContactItem.Group a, BaseContactItem.Group b) {
                if (a.order != b.order) {
                    return a.order < b.order ? -1 : 1;
                }
                return a.index < b.index ? -1 : (a.index == b.index ? 0 : 1);
            }
        });

        List<ContactItem> rows = new ArrayList<>(items.size() + order.size());
        Map<String, Integer> positions = new HashMap<>();
        for (BaseContactItem.Group group : order) {
            List<ContactItem> list = byGroup.get(group);
            Collections.sort(list, ITEM_ORDER);
            if (!TextUtils.isEmpty(group.title)) {
                // The position is the label's row. For example, if an earlier group gave a label
                // and two items, the next label is at row 3.
                positions.put(group.key, rows.size());
                rows.add(new LabelItem(group.title));
            }
            rows.addAll(list);
        }
        itemList = new ItemList(rows, positions);
    }

    ItemList getItemList() {
        if (itemList == null) {
            build();
        }
        return itemList;
    }

    /**
     * Made antisymmetric, so items whose compareContact answers the same both ways (such as
     * recent contacts, which keep their given order) compare equal and stay in place.
     */
    private static final Comparator<ContactItem> ITEM_ORDER = new Comparator<ContactItem>() {
        @Override
        public int compare(ContactItem a, ContactItem b) {
            if (a instanceof ContactItem2 && b instanceof ContactItem2) {
                ContactItem2 x = (ContactItem2) a;
                ContactItem2 y = (ContactItem2) b;
                // The result ranges from -2 to 2. If compareContact returns 1 in both directions,
                // the result is 1 - 1 = 0. Collections.sort is stable, so those items keep the
                // order they were added in.
                return Integer.signum(x.compareContact(y)) - Integer.signum(y.compareContact(x));
            }
            // Mixed pairs, or pairs that are not ContactItem2, are ordered by item type alone.
            return Integer.signum(ContactItem.compareIndex(a.getItemType(), b.getItemType()));
        }
    };
}
