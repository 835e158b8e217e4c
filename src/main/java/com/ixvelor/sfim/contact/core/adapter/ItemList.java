/*
 * Holds the rows and label positions that ContactDataSource.build made and ContactListAdapter
 * shows. The list and map are stored as given, not copied.
 */
package com.ixvelor.sfim.contact.core.adapter;

import com.ixvelor.sfim.contact.core.item.ContactItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a contact list in display order (group labels included), with the row of each
 * titled group by key for the letter index.
 */
public class ItemList {

    private final List<ContactItem> items;
    private final Map<String, Integer> positions;

    /**
     * Package-private, so only this package builds instances.
     */
    ItemList(List<ContactItem> items, Map<String, Integer> positions) {
        this.items = items;
        this.positions = positions;
    }

    static ItemList empty() {
        // Each call makes a new instance. Its row list is immutable and its map is empty.
        return new ItemList(Collections.<ContactItem>emptyList(), new HashMap<String, Integer>());
    }

    public int getCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public ContactItem getItem(int position) {
        // A bad position throws, which is why the adapter checks the range first.
        return items.get(position);
    }

    public List<ContactItem> getItems() {
        return items;
    }

    Map<String, Integer> getPositions() {
        return positions;
    }
}
