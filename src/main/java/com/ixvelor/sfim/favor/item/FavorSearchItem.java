/*
 * Item whose type is always ItemTypes.FUNC_SEARCH, 1, and which stays enabled.
 */
package com.ixvelor.sfim.favor.item;

/**
 * 收藏内部搜索Item
 */
public class FavorSearchItem extends AbsFavorItem {

    @Override
    public int getItemType() {
        return ItemTypes.FUNC_SEARCH;
    }
}
