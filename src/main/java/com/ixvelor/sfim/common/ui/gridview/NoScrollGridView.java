/*
 * A GridView that measures to the full height of all its rows and reports two gestures to one
 * listener. A GestureDetector sees every touch event before the GridView's own handling. A single
 * tap outside any cell goes to an OnGridClickListener, and a long press anywhere goes to a
 * GridListener, each with the type string set through setType.
 */
package com.ixvelor.sfim.common.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows (for use inside scrolling containers). It tells its
 * listener about a long press on the grid and a tap on its empty area, naming its type.
 */
public class NoScrollGridView extends GridView {

    /** Marker for the listeners a NoScrollGridView accepts. */
    public interface OnGridListener {
    }

    /** Hears long presses; position is the pressed cell or -1. */
    public interface GridListener extends OnGridListener {
        boolean onItemLongClick(String type, int position);
    }

    /** Hears taps on the grid's empty area (position -1). */
    public interface OnGridClickListener extends OnGridListener {
        boolean onGridItemClick(String type, int position);
    }

    /**
     * May implement either interface or both; each gesture checks for the one it needs.
     */
    private OnGridListener listener;
    /**
     * Passed back to the listener unchanged; null until setType is called.
     */
    private String type;
    private final GestureDetector detector;

    public NoScrollGridView(Context context) {
        this(context, null);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                // Taps on a cell are left to the GridView's normal item click handling.
                if (position == INVALID_POSITION && listener instanceof OnGridClickListener) {
                    return ((OnGridClickListener) listener).onGridItemClick(type, position);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The position is -1 when the press lands between or below cells.
                if (listener instanceof GridListener) {
                    ((GridListener) listener).onItemLongClick(type, pointToPosition((int) e.getX(), (int) e.getY()));
                }
            }
        });
    }

    public void setListener(OnGridListener listener) {
        this.listener = listener;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        // The detector's result is ignored so the grid still scrolls and clicks as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec holds its size in 30 bits, so Integer.MAX_VALUE >> 2 is the largest size
        // that fits. With AT_MOST, the GridView measures every row and takes their full height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
