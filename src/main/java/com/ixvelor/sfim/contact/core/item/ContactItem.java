/*
 * Base type for contact list rows, each giving an integer ordering key and a section key;
 * compareSortIndex orders two rows by their keys.
 */
package com.ixvelor.sfim.contact.core.item;

/**
 * 联系人容器Item基类
 */
public abstract class ContactItem {

    static public int compareIndex(int i1, int i2) {
        // The result is negative when i1 is smaller, so keys 1 and 4 give -3 and the first row
        // sorts ahead.
        return i1 - i2;
    }

    /**
     * 获取排序索引
     * <p>
     * index = ContactItem.compareIndex(oneItem.getItemType(), other.getItemType())
     *
     * @return 排序索引
     */
    public abstract int getItemType();

    /**
     * 按排序索引比较大小
     */
    protected final int compareSortIndex(ContactItem other) {
        return ContactItem.compareIndex(this.getItemType(), other.getItemType());
    }

    /**
     * 获取用于分组分页标签的字段
     */
    public abstract String getSectionKey();
}
