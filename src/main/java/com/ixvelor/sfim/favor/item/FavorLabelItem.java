/*
 * Item that reports LabelTypes.FOOTER as its type and overrides isEnable to return false.
 */
package com.ixvelor.sfim.favor.item;

/**
 * 分组item
 */
public class FavorLabelItem extends AbsFavorItem{
    @Override
    public int getItemType() {
        return ItemTypes.LabelTypes.FOOTER;
    }

    @Override
    public boolean isEnable() {
        return false;
    }

}
