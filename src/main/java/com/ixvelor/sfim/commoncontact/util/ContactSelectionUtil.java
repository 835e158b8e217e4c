/*
 * Two kinds of helpers sit side by side and share no state. The add methods append colleague and
 * department items to a list the caller owns, and skip an item the list already holds by equals.
 * The node methods take ContactMember trees built from such lists and match an old node to a
 * rebuilt one with sameNode. After a rebuild, call copyState before expand: copyState resets every
 * node found in the old list to its old flag, so it would close a path that expand had just
 * opened.
 */
package com.ixvelor.sfim.commoncontact.util;

import android.text.TextUtils;

import com.ixvelor.sfim.commoncontact.model.DeptBean;
import com.ixvelor.sfim.commoncontact.model.KeyedItem;
import com.ixvelor.sfim.commoncontact.model.OrgContactBean;
import com.ixvelor.sfim.commoncontact.treeview.node.ContactMember;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;

import java.util.List;

/**
 * Helpers for the organisation tree selector: building its items from colleagues and departments,
 * and carrying expansion and selection over when the tree is rebuilt.
 */
public final class ContactSelectionUtil {

    private ContactSelectionUtil() {
    }

    /**
     * A null item is not a department, because instanceof is false for null.
     */
    public static boolean isDeptItem(KeyedItem item) {
        return item instanceof DeptBean;
    }

    /**
     * Whether the account is a colleague or buddy known to the contact cache.
     */
    public static boolean isInContacts(String accid) {
        // A null or empty accid never reaches the cache. A buddy that is cached but not a friend
        // also counts as not in contacts.
        Buddy buddy = TextUtils.isEmpty(accid) ? null : BuddyManager.getInstance().getBuddy(accid);
        return buddy != null && buddy.isFriend();
    }

    public static void addDeptItem(DeptBean dept, List<KeyedItem> items) {
        // A null dept is ignored; the items list itself must not be null.
        if (dept != null && !items.contains(dept)) {
            items.add(dept);
        }
    }

    /**
     * Adds the colleague as a member of their department; with inDeptOnly, a colleague without a
     * department is skipped.
     */
    public static void addBuddyItem(Buddy buddy, List<KeyedItem> items, boolean inDeptOnly) {
        // Without a friendId nothing is added, because the bean is keyed by it.
        if (buddy == null || buddy.friendId == null || (inDeptOnly && buddy.deptId == null)) {
            return;
        }
        // With inDeptOnly false, a colleague without a department is still added, with -1 as the
        // dept id.
        long deptId = buddy.deptId == null ? -1 : buddy.deptId;
        OrgContactBean contact = new OrgContactBean(buddy.friendId, deptId, buddy.friendIcon, buddy.getDisplayname(),
                String.valueOf(buddy.friendId), buddy.friendMobile, buddy.friendPosition, buddy.friendPhone, null);
        // The bean is built anew on each call, so only OrgContactBean.equals can find an earlier
        // copy, not identity.
        if (!items.contains(contact)) {
            items.add(contact);
        }
    }

    /**
     * Adds the colleague when the filter is empty or found in the name, pinyin, position or job
     * number (case-insensitive).
     */
    public static void addFilteredBuddyItem(Buddy buddy, List<KeyedItem> items, boolean inDeptOnly, String filter) {
        if (buddy == null) {
            return;
        }
        // A null or empty filter adds every colleague. Otherwise one matching field is enough; for
        // example, filter "ZH" matches pinyin "zhangsan". Null fields are skipped by contains.
        if (TextUtils.isEmpty(filter) || contains(buddy.getDisplayname(), filter) || contains(buddy.friendPinyin, filter)
                || contains(buddy.friendPosition, filter) || contains(buddy.friendJobNumber, filter)) {
            addBuddyItem(buddy, items, inDeptOnly);
        }
    }

    private static boolean contains(String text, String filter) {
        return text != null && text.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * The item a node was built from, if it is in the list.
     */
    public static KeyedItem findKeyedItem(ContactMember member, List<KeyedItem> items) {
        if (member == null || items == null) {
            return null;
        }
        KeyedItem own = member.getItem();
        for (KeyedItem item : items) {
            // The identity test comes first, so a node built from a null item matches a null entry
            // in the list.
            if (item == own || (item != null && item.equals(own))) {
                return item;
            }
        }
        return null;
    }

    /**
     * The child nodes of a department; null for a member.
     */
    public static List<ContactMember> findChildren(ContactMember member, List<KeyedItem> items) {
        return member == null || !member.isDept() ? null : member.getChildren();
    }

    /**
     * True for a department whose members are not loaded yet (no member among its children).
     */
    public static boolean needsFetch(List<ContactMember> children) {
        // A null list, as findChildren gives for a member, means no fetch. An empty list means
        // fetch: [dept, dept] gives true, and [dept, member] gives false.
        if (children == null) {
            return false;
        }
        for (ContactMember child : children) {
            if (!child.isDept()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Carries the expanded state of the current nodes over to the rebuilt ones; the tapped node
     * keeps its state too.
     */
    public static void copyState(List<ContactMember> current, List<ContactMember> rebuilt, ContactMember tapped) {
        // A node found neither in current nor as the tapped node keeps the expanded flag the
        // rebuild gave it, such as the one flatten set from the expand level.
        for (ContactMember node : rebuilt) {
            ContactMember old = find(node, current);
            if (old != null) {
                node.setExpanded(old.isExpanded());
            } else if (node.sameNode(tapped)) {
                node.setExpanded(tapped.isExpanded());
            }
        }
    }

    /**
     * Expands the node standing for member in the rebuilt tree, and its ancestors.
     */
    public static void expand(ContactMember member, List<ContactMember> rebuilt) {
        for (ContactMember node : rebuilt) {
            if (node.sameNode(member)) {
                // The walk follows getParent up to the root, so every ancestor is open and
                // filterItems shows the node. Only the first matching node is expanded.
                for (ContactMember n = node; n != null; n = n.getParent()) {
                    n.setExpanded(true);
                }
                return;
            }
        }
    }

    public static void copySelection(List<ContactMember> current, List<ContactMember> rebuilt) {
        // A rebuilt node with no match in current keeps its own selected flag.
        for (ContactMember node : rebuilt) {
            ContactMember old = find(node, current);
            if (old != null) {
                node.setSelected(old.isSelected());
            }
        }
    }

    /**
     * This is a linear search run once for each rebuilt node, so copyState and copySelection take
     * time in proportion to the product of the two list sizes. A null list matches nothing.
     */
    private static ContactMember find(ContactMember node, List<ContactMember> nodes) {
        if (nodes == null) {
            return null;
        }
        for (ContactMember n : nodes) {
            if (n.sameNode(node)) {
                return n;
            }
        }
        return null;
    }
}
