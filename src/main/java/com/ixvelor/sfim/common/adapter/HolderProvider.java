package com.ixvelor.sfim.common.adapter;

/**
 * Supplies the row holders of a {@link HolderAdapter}. The view types can be given under either
 * name pair: getCount3/getItemViewType2 or getViewTypeCount/getItemViewType (the first pair
 * calls the second by default).
 */
public interface HolderProvider {

    /**
     * Number of distinct view types; getItemViewType2 must return values from 0 below this count.
     */
    default int getCount3() {
        return getViewTypeCount();
    }

    default int getItemViewType2(int position, Object item) {
        return getItemViewType(position, item);
    }

    default int getViewTypeCount() {
        return 1;
    }

    default int getItemViewType(int position, Object item) {
        return 0;
    }

    public ItemHolder createHolder(int position, Object item);

    public boolean isItemEnabled(int pPosition);

}
