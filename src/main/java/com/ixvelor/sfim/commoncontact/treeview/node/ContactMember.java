/*
 * Holds one organisation-tree node built from a KeyedItem: a null code marks a department, and a
 * non-null code marks a member whose code is its user id. The constructor fills only the item's
 * values. The parent link, children, level and the expanded and selected flags are set from
 * outside through the setters and the children list. Identity across rebuilt trees goes through
 * sameNode rather than equals.
 */
package com.ixvelor.sfim.commoncontact.treeview.node;

import com.ixvelor.sfim.commoncontact.model.KeyedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织树节点：a department (no code) or a member (with code, the user id) of the organisation
 * tree, built from one KeyedItem.
 */
public class ContactMember {

    private final KeyedItem item;
    private final String id;
    private final String parentId;
    private final String name;
    private final String code;

    private ContactMember parent;
    private final List<ContactMember> children = new ArrayList<>();
    private int level;
    private boolean expanded;
    private boolean selected;

    public ContactMember(KeyedItem item, String id, String parentId, String name, String code) {
        this.item = item;
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.code = code;
    }

    public KeyedItem getItem() {
        return item;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public boolean isDept() {
        return code == null;
    }

    /**
     * The department id: the node's own id for a department, its parent's for a member.
     */
    public long getDeptId() {
        // A member's department is its parent, so parentId is parsed for members; for example, a
        // member under department "12" gives 12.
        String dept = isDept() ? id : parentId;
        try {
            // A null or non-numeric id gives -1 instead of throwing.
            return dept == null ? -1 : Long.parseLong(dept);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The member's user id; null for a department.
     */
    public String getUserId() {
        return code;
    }

    public ContactMember getParent() {
        return parent;
    }

    public void setParent(ContactMember parent) {
        this.parent = parent;
    }

    public List<ContactMember> getChildren() {
        return children;
    }

    /**
     * Number of children of a department; -1 for a member (a leaf).
     */
    public int getChildCount() {
        // Returning -1 lets callers tell a leaf from an empty department, which gives 0.
        return isDept() ? children.size() : -1;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True when both nodes stand for the same department or the same member.
     */
    public boolean sameNode(ContactMember other) {
        // Departments match on id alone. Members need the same code and the same parentId, so one
        // user listed under two departments counts as two nodes.
        return other != null && isDept() == other.isDept()
                && (isDept() ? equal(id, other.id) : equal(code, other.code) && equal(parentId, other.parentId));
    }

    private static boolean equal(String a, String b) {
        // Equality that accepts nulls, where two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }
}
