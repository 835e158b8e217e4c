/*
 * Builds the tree in three passes. First, each item becomes a node, with its id, parent id, name
 * and code read by reflection from annotated fields. Second, departments are linked to their
 * parent departments, and only then are members linked to their departments. Third, a depth-first
 * walk from the roots sets each node's level and expanded flag and yields one flat list.
 * filterItems then picks the visible rows from that list. collectMembers gathers whole trees again
 * from their root nodes.
 */
package com.ixvelor.sfim.commoncontact.util.tree;

import com.ixvelor.sfim.commoncontact.annotation.CodeField;
import com.ixvelor.sfim.commoncontact.annotation.IdField;
import com.ixvelor.sfim.commoncontact.annotation.NameField;
import com.ixvelor.sfim.commoncontact.annotation.ParentIdField;
import com.ixvelor.sfim.commoncontact.model.KeyedItem;
import com.ixvelor.sfim.commoncontact.treeview.node.ContactMember;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the organisation tree from items whose id, parent id, name and code (members only) are
 * marked with the commoncontact annotations.
 */
public final class ContactListUtil {

    private ContactListUtil() {
    }

    /**
     * All nodes in tree order (each department followed by its subtree). A department whose parent
     * is not among the items is a root; a member whose department is not among them is left out.
     * Nodes above the given level start expanded.
     */
    public static <T> List<ContactMember> flatten(List<T> items, int defaultExpandLevel) throws IllegalAccessException {
        // LinkedHashMap keeps first-seen order, so roots and sibling departments follow the input
        // order.
        Map<String, ContactMember> depts = new LinkedHashMap<>();
        List<ContactMember> members = new ArrayList<>();
        for (T item : items) {
            ContactMember node = toNode(item);
            // Items that are not KeyedItem give no node and are skipped.
            if (node == null) {
                continue;
            }
            if (node.isDept()) {
                // Of several departments with the same id, the first one wins. Later copies, and
                // any children that would point at them, attach to the first.
                if (!depts.containsKey(node.getId())) {
                    depts.put(node.getId(), node);
                }
            } else {
                members.add(node);
            }
        }
        List<ContactMember> roots = new ArrayList<>();
        for (ContactMember dept : depts.values()) {
            ContactMember parent = dept.getParentId() != null ? depts.get(dept.getParentId()) : null;
            // A department whose parent id is its own id becomes a root rather than its own child,
            // which would make addSubtree recurse forever. Two departments that name each other as
            // parent are linked to each other, neither becomes a root, and so neither is in the
            // result.
            if (parent != null && parent != dept) {
                dept.setParent(parent);
                parent.getChildren().add(dept);
            } else {
                roots.add(dept);
            }
        }
        // Members are linked only after all departments exist, so input order does not matter.
        // Within a parent, sub-departments therefore come before members.
        for (ContactMember member : members) {
            // A member with a null parent id is also left out.
            ContactMember parent = member.getParentId() != null ? depts.get(member.getParentId()) : null;
            if (parent != null) {
                member.setParent(parent);
                parent.getChildren().add(member);
            }
        }
        List<ContactMember> result = new ArrayList<>();
        for (ContactMember root : roots) {
            // Each root starts at level 0.
            addSubtree(root, 0, defaultExpandLevel, result);
        }
        return result;
    }

    /**
     * Every node of the trees the given nodes belong to, in tree order.
     */
    public static List<ContactMember> collectMembers(List<ContactMember> nodes) {
        List<ContactMember> result = new ArrayList<>();
        for (ContactMember node : nodes) {
            // Only parentless nodes start a walk, so a tree is gathered only when its root is
            // among the given nodes. The contains check skips a root that is listed twice.
            if (node.getParent() == null && !result.contains(node)) {
                collect(node, result);
            }
        }
        return result;
    }

    /**
     * The nodes shown: those whose ancestors are all expanded.
     */
    public static List<ContactMember> filterItems(List<ContactMember> nodes) {
        List<ContactMember> result = new ArrayList<>();
        for (ContactMember node : nodes) {
            // Each node walks all its ancestors, so the cost grows with tree depth.
            if (isVisible(node)) {
                result.add(node);
            }
        }
        return result;
    }

    private static boolean isVisible(ContactMember node) {
        for (ContactMember p = node.getParent(); p != null; p = p.getParent()) {
            if (!p.isExpanded()) {
                return false;
            }
        }
        return true;
    }

    private static void addSubtree(ContactMember node, int level, int expandLevel, List<ContactMember> out) {
        node.setLevel(level);
        // For example, with expandLevel 1 the roots (level 0) are expanded and level 1 is
        // collapsed, so a root's children show but not their children. With 0, only the roots
        // show.
        node.setExpanded(level < expandLevel);
        out.add(node);
        // The recursion is as deep as the tree.
        for (ContactMember child : node.getChildren()) {
            addSubtree(child, level + 1, expandLevel, out);
        }
    }

    private static void collect(ContactMember node, List<ContactMember> out) {
        out.add(node);
        for (ContactMember child : node.getChildren()) {
            collect(child, out);
        }
    }

    private static ContactMember toNode(Object item) throws IllegalAccessException {
        if (!(item instanceof KeyedItem)) {
            return null;
        }
        String id = null;
        String pid = null;
        String name = null;
        String code = null;
        // Superclass fields count as well. Subclass fields are read first, so if both a subclass
        // and its superclass mark an IdField, the superclass value, read last, wins.
        for (Class<?> c = item.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Because of the else-if chain, a field with several annotations fills only the
                // first of id, parent id, name and code.
                if (f.isAnnotationPresent(IdField.class)) {
                    id = valueOf(f, item);
                } else if (f.isAnnotationPresent(ParentIdField.class)) {
                    pid = valueOf(f, item);
                } else if (f.isAnnotationPresent(NameField.class)) {
                    name = valueOf(f, item);
                } else if (f.isAnnotationPresent(CodeField.class)) {
                    code = valueOf(f, item);
                }
            }
        }
        // A node is made even when no annotated field was found, and then holds null values.
        return new ContactMember((KeyedItem) item, id, pid, name, code);
    }

    private static String valueOf(Field f, Object item) throws IllegalAccessException {
        // setAccessible lets private fields be read. String.valueOf turns a long 12 into "12", so
        // numeric ids and parent ids become equal strings for the department map.
        f.setAccessible(true);
        Object value = f.get(item);
        return value == null ? null : String.valueOf(value);
    }
}
