/*
 * Moves all children together through translationY rather than changing layout.
 * onInterceptTouchEvent takes over a gesture only when all of these hold: the view is enabled, it
 * is not refreshing, no child can scroll further up, and the finger has moved down more than the
 * touch slop. onTouchEvent then follows the finger at half speed and tracks crossings of the loose
 * threshold. The refreshing flag blocks further pulls until stopRefresh() clears it.
 */
package com.ixvelor.sfim.notice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-down-to-refresh container. While its content is scrolled to the top, a downward drag moves
 * the content down; the listener hears onLoose once the drag passes the refresh distance (release
 * to refresh), onNormal when it goes back under it, and onRefresh when released past it. The
 * content then stays pulled down until setRefreshing(false) or stopRefresh().
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onNormal();

        void onLoose();

        void onRefresh();
    }

    /**
     * Content moves half the finger's distance: a 200 px drag shifts it 100 px.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    /**
     * A 64 dp content offset, e.g. 192 px at density 3, which takes a 384 px finger drag at
     * DRAG_RATE.
     */
    private final int refreshDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    /**
     * True while the current pull is at or past refreshDistance. It flips only on a crossing, so
     * the listener hears once per crossing.
     */
    private boolean loose;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * true shows the refreshing position without calling the listener; false is stopRefresh().
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            this.refreshing = true;
            moveContent(refreshDistance);
        } else {
            stopRefresh();
        }
    }

    /**
     * Ends a refresh: the content goes back up and the listener hears onNormal.
     */
    public void stopRefresh() {
        // onNormal is sent only when the content was pulled or refreshing, so calling this while
        // idle stays silent.
        boolean wasPulled = refreshing || loose;
        refreshing = false;
        dragging = false;
        loose = false;
        moveContent(0);
        if (wasPulled && listener != null) {
            listener.onNormal();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches go straight to the children, so the content stays usable at
        // the pulled-down position.
        if (!isEnabled() || refreshing || canContentScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts; upward moves leave the gesture with the children.
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture: the child gets ACTION_CANCEL and the later
        // moves arrive in onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Measured from the down point, so the slop distance is part of the pull; moving
                // back above the start clamps the offset at 0.
                float offset = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                moveContent(offset);
                boolean nowLoose = offset >= refreshDistance;
                if (nowLoose != loose) {
                    loose = nowLoose;
                    if (listener != null) {
                        if (nowLoose) {
                            listener.onLoose();
                        } else {
                            listener.onNormal();
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            // Cancel is handled like release. Past the threshold the content parks at
            // refreshDistance and onRefresh fires once; otherwise it springs back to 0 with no
            // listener call.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (loose) {
                    loose = false;
                    refreshing = true;
                    moveContent(refreshDistance);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveContent(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A child that can still scroll toward its top means the content is not at its start, so the
     * pull is not taken over.
     */
    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void moveContent(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(offset);
        }
    }
}
