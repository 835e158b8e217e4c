package com.ixvelor.sfim.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base for grid adapters that support drag reordering and edit mode.
 */
public abstract class DraggableAdapter extends BaseAdapter {

    public abstract void moveItem(int startPostion, int endPosition);

    public abstract void setEditMode(boolean editMode);

    public View getCustomView(int position, View convertView,
                              ViewGroup parent) {
        return null;
    }

    public boolean isPositionMovable(int position) {
        return true;
    }

    public abstract boolean isEditMode();

    public abstract void commitChanges();

    /**
     * get the grid position is fixed rather than dragged
     * @return boolean
     */
    public boolean isFixedPosition() {
        return false;
    }
}
