/*
 * A subclass defines its groups through addGroup and addLetterGroups. ContactDataSource asks
 * groupOf for each item's key and orders groups by order, then by index, the position at first
 * definition. groupOf creates the "?" group on first need, with the lowest possible order, so it
 * sorts above every defined group.
 */
package com.ixvelor.sfim.contact.core.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 联系人列表分组定义
 * <p>
 * Each group has a key (matched against {@code ContactItem.getSectionKey()}), an order and a
 * title; a non-empty title is shown as a label row above the group's items. Items whose key names
 * no group go to the "?" group (an untitled group at the top when "?" is not defined).
 */
public class BaseContactItem {

    static final String DEFAULT_KEY = "?";

    private final Map<String, Group> groups = new LinkedHashMap<>();

    /**
     * Defines (or redefines) a group; groups are shown by order, then in the order defined.
     */
    protected final void addGroup(String key, int order, String title) {
        Group old = groups.get(key);
        // Redefining a group keeps its first index. For example, "A" defined at 0 and "B" at 1
        // leaves "A" at 0 when "A" is defined again with a new title.
        int index = old != null ? old.index : groups.size();
        groups.put(key, new Group(key, order, title, index));
    }

    /**
     * Defines the index groups "★", "A".."Z" and "#" at the given order, each titled by its key.
     */
    protected final void addLetterGroups(int order) {
        // All these groups share one order, so the index decides among them: ★, then A to Z, then
        // #.
        addGroup("★", order, "★");
        for (char c = 'A'; c <= 'Z'; c++) {
            String key = String.valueOf(c);
            addGroup(key, order, key);
        }
        addGroup("#", order, "#");
    }

    /**
     * The group an item key belongs to.
     */
    final Group groupOf(String key) {
        Group group = key != null ? groups.get(key) : null;
        if (group == null) {
            group = groups.get(DEFAULT_KEY);
        }
        if (group == null) {
            // The index of -1 puts this group ahead of any other group with the same order. Its
            // empty title means no label row. It is stored, so later unmatched or null keys reuse
            // this same instance.
            group = new Group(DEFAULT_KEY, Integer.MIN_VALUE, "", -1);
            groups.put(DEFAULT_KEY, group);
        }
        return group;
    }

    static final class Group {
        final String key;
        final int order;
        final String title;
        final int index;

        Group(String key, int order, String title, int index) {
            this.key = key;
            this.order = order;
            this.title = title;
            this.index = index;
        }
    }
}
