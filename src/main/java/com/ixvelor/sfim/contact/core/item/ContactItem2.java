/*
 * Wraps one Contact as a list row. Rows sort first by their sortIndex group and then by the pinyin
 * order of their display names, and getSectionKey picks the index section the row is grouped
 * under. The selected flag is mutable row state for selection lists.
 */
package com.ixvelor.sfim.contact.core.item;

import android.text.TextUtils;

import com.ixvelor.sfim.contact.core.search.PinyinComparator;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;

/**
 * 联系人容器Item
 */
public class ContactItem2 extends ContactItem implements Comparable {

    private final Contact contact;
    private boolean selected = false; // 是否为选中状态
    private final int sortIndex;

    public ContactItem2(Contact contact, int sortIndex) {
        this.contact = contact;
        this.sortIndex = sortIndex;
    }

    /**
     * 获取联系人显示名称
     */
    private String displayName() {
        Contact c = getContact();
        if (c != null) {
            return c.getDisplayname();
        }
        return null;
    }

    @Override
    public int getItemType() {
        return this.sortIndex;
    }

    /**
     * 比较大小
     */
    public int compareContact(ContactItem2 other) {
        // 按分类优先顺序排序
        int index = this.compareSortIndex(other);
        // Pinyin order of names only decides between rows that share the same sortIndex.
        if (index != 0) {
            return index;
        }
        // 再用拼音处理分类内联系人排序
        return PinyinComparator.compare(this.displayName(), other.displayName());
    }

    @Override
    public String getSectionKey() {
        Contact c = getContact();
        if (c == null) {
            return "?";
        }
        // 处理一下特别关注联系人的分组字段
        if (c.getContactType() == 1 && ((Buddy) c).attentionForContact) {
            return "★";
        }

        // 否则就按名字分组
        String key = PinyinComparator.initialOf(this.displayName());
        // Falls back to "#" when initialOf gives a null or empty initial.
        return !TextUtils.isEmpty(key) ? key : "#";
    }

    /**
     * 是否为选中状态
     */
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * 设置选中或非选中状态
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(Object another) {
        // Only ContactItem2 can be compared, because any other argument fails the cast.
        return this.compareContact((ContactItem2) another);
    }

    public Contact getContact() {
        return contact;
    }
}
