/*
 * Contract between DragGridView and its data. The grid asks isItemMovable both for the
 * long-pressed cell and for every cell the finger passes. It then calls moveItem for each step,
 * updates the hidden cell through setSelectedPosition and calls notifyDataSetChanged.
 */
package com.ixvelor.sfim.common.ui.gridview;

import android.widget.BaseAdapter;

/**
 * Adapter of a {@link DragGridView}: says which cells may move and moves them in its data.
 */
public abstract class BaseDragAdapter extends BaseAdapter {

    /** A drag (edit) has begun. */
    public abstract void notifyEditStart();

    /** The cell being dragged (hidden while it moves), or -1 when none. */
    public abstract void setSelectedPosition(int position);

    /** Moves the item at oldPosition to newPosition, shifting the ones between. */
    public abstract void moveItem(int oldPosition, int newPosition);

    public abstract boolean isItemMovable(int position);
}
