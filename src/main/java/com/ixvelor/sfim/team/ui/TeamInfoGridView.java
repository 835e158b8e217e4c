/*
 * GridView that measures all its rows and tells a listener when a finger lifts over empty grid
 * area. onMeasure replaces the height limit with a very large AT_MOST value so the grid is as tall
 * as its content. onTouchEvent checks each ACTION_UP against the cell positions before passing it
 * on.
 */
package com.ixvelor.sfim.team.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that takes the full height of its rows (for use inside scrolling pages) and reports taps
 * on its empty area, where no cell is.
 */
public class TeamInfoGridView extends GridView {

    public interface OnInvalidPositionTouchListener {
        /**
         * @param action the touch action (MotionEvent.ACTION_UP)
         * @return whether the touch was handled
         */
        boolean onTouchInvalidPosition(int action);
    }

    private OnInvalidPositionTouchListener invalidPositionListener;

    public TeamInfoGridView(Context context) {
        super(context);
    }

    public TeamInfoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeamInfoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchInvalidPositionListener(OnInvalidPositionTouchListener listener) {
        this.invalidPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because the top two
        // bits store the mode, so the grid gets room for every row and does not scroll by itself.
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Applies only with a listener set and the view enabled; other actions and lifts over a
        // cell take the normal path.
        if (invalidPositionListener != null && isEnabled()
                && event.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            // The grid still processes the lift first so its own touch state ends, then the
            // listener's answer is returned instead of the grid's.
            super.onTouchEvent(event);
            return invalidPositionListener.onTouchInvalidPosition(event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }
}
