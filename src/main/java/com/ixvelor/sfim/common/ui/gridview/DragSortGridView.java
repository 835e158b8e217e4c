/*
 * A DragGridView that starts with dragging off. setDragModel with any value other than DRAG_OFF
 * lets long presses start drags, and DRAG_OFF turns them off again.
 */
package com.ixvelor.sfim.common.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link DragGridView} whose dragging is switched by a drag model: -1 turns it off, any other
 * value on.
 */
public class DragSortGridView extends DragGridView {

    public static final int DRAG_OFF = -1;

    private int dragModel = DRAG_OFF;

    public DragSortGridView(Context context) {
        super(context);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragModel(int dragModel) {
        this.dragModel = dragModel;
    }

    @Override
    protected boolean isDragEnabled() {
        // Checked only when a long press happens, so changing the model does not stop a drag
        // already under way.
        return dragModel != DRAG_OFF;
    }
}
