package com.ixvelor.sfim.common.adapter;

public interface HolderProvider {

    /**
     * Number of distinct view types; getItemViewType must return values from 0 below this count.
     */
    public int getViewTypeCount();

    public int getItemViewType(int position, Object item);

    public ItemHolder createHolder(int position, Object item);

    public boolean isItemEnabled(int pPosition);

}
