/*
 * Turns a long press on a cell into a drag that reorders the adapter's data as the finger moves.
 * The long-press listener records dragPosition and tells the BaseDragAdapter that an edit has
 * started. From then on onTouchEvent takes every event itself, moving the item each time the
 * finger is over a new movable cell, and ends the drag on lift or cancel. Without a
 * BaseDragAdapter, or with isDragEnabled false, it behaves as a plain GridView.
 */
package com.ixvelor.sfim.common.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose cells can be reordered: a long press on a movable cell starts a drag, and the
 * cell moves to whatever movable position the finger passes over, until it is lifted. Needs a
 * {@link BaseDragAdapter}.
 */
public class DragGridView extends GridView {

    /**
     * Current position of the dragged item; INVALID_POSITION means no drag is active.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BaseDragAdapter adapter = dragAdapter();
                if (!isDragEnabled() || adapter == null || !adapter.isItemMovable(position)) {
                    // Returning false lets the long press be handled as usual.
                    return false;
                }
                dragPosition = position;
                adapter.notifyEditStart();
                adapter.setSelectedPosition(position);
                // Consuming the long press keeps it from also being reported as a click.
                return true;
            }
        });
    }

    /** Whether long presses start drags. */
    protected boolean isDragEnabled() {
        return true;
    }

    private BaseDragAdapter dragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof BaseDragAdapter ? (BaseDragAdapter) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        BaseDragAdapter adapter = dragAdapter();
        if (dragPosition == INVALID_POSITION || adapter == null) {
            // With no drag in progress, scrolling and clicks work normally.
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example: dragging from 2 over cell 5 calls moveItem(2, 5), and the drag
                // continues from 5. The gaps between cells give INVALID_POSITION and are ignored.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target != dragPosition && adapter.isItemMovable(target)) {
                    adapter.moveItem(dragPosition, target);
                    dragPosition = target;
                    adapter.setSelectedPosition(target);
                    adapter.notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                adapter.setSelectedPosition(INVALID_POSITION);
                return true;
            default:
                // Every event during a drag is consumed, so the grid does not scroll under the
                // finger.
                return true;
        }
    }
}
