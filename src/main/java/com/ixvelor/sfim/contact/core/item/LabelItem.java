/*
 * Header row holding a fixed label; its item type of -1 and its null section key set it apart from
 * contact rows.
 */
package com.ixvelor.sfim.contact.core.item;

/**
 * 标签Item
 */
public class LabelItem extends ContactItem {

    private final String label;

    public LabelItem(String label) {
        this.label = label;
    }

    @Override
    public int getItemType() {
        return -1;
    }

    @Override
    public String getSectionKey() {
        return null;
    }

    public final String getLabel() {
        return label;
    }
}
