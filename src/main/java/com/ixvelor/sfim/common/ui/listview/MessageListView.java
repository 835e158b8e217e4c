/*
 * Extends the auto-refreshing list with callbacks for touch and scrolling, and wires row recycling
 * to the adapter. setAdapter stores the adapter and, for a HolderAdapter, forwards every row that
 * leaves the screen to its recycleView. Touches are reported on the first finger down, without
 * taking the event from the list. Scroll-state changes are reduced to start and stop edges by
 * remembering the previous state in scrollState. Each scroll position is reported together with
 * that remembered state.
 */
package com.ixvelor.sfim.common.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.ixvelor.sfim.common.adapter.HolderAdapter;

/**
 * The chat message list: an {@link AutoRefreshListView} that also tells a listener when the user
 * touches it and when scrolling starts, moves and stops.
 */
public class MessageListView extends AutoRefreshListView {

    public interface ListViewEventListener {
        default void onScroll(int scrollState, int lastVisibleItem, int totalItemCount, int lastVisibleItemInLastScreen) {
        }

        default void onStartScroll() {
        }

        default void onStopScroll() {
        }

        default void onListViewTouched() {
        }
    }

    private ListViewEventListener eventListener;
    /**
     * The last scroll state seen. It starts idle, so the first non-idle state counts as a start.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ListAdapter viewReclaimer;

    /** Sets the adapter; a HolderAdapter also gets the rows that scroll away, to recycle them. */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        viewReclaimer = adapter;
        // The listener captures this adapter, so each setAdapter call replaces the previous
        // listener rather than adding another.
        if (adapter instanceof HolderAdapter) {
            setRecyclerListener(new RecyclerListener() {
                @Override
                public void onMovedToScrapHeap(View view) {
                    ((HolderAdapter) adapter).recycleView(view);
                }
            });
        } else {
            // Clears any listener left by an earlier HolderAdapter, so an old adapter no longer
            // gets rows from the new one.
            setRecyclerListener(null);
        }
    }

    /** The adapter that was set (it recycles the rows). */
    public ListAdapter getViewReclaimer() {
        return viewReclaimer;
    }

    public void setListViewEventListener(ListViewEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fires only on the first finger down of a gesture, and the event still goes on to the
        // superclass unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && eventListener != null) {
            eventListener.onListViewTouched();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollStateChanged(int state) {
        if (eventListener != null) {
            // Only the edges are reported: idle to moving is a start, moving to idle is a stop,
            // and a touch scroll turning into a fling fires neither.
            if (scrollState == SCROLL_STATE_IDLE_VALUE && state != SCROLL_STATE_IDLE_VALUE) {
                eventListener.onStartScroll();
            } else if (state == SCROLL_STATE_IDLE_VALUE && scrollState != SCROLL_STATE_IDLE_VALUE) {
                eventListener.onStopScroll();
            }
        }
        scrollState = state;
    }

    @Override
    protected void onScrolled(int first, int visible, int total) {
        if (eventListener != null) {
            // Index of the bottom visible row. For example, first 10 with 8 visible gives 17; with
            // 50 rows the fourth argument is 49, and with an empty list it is clamped to 0.
            int last = first + visible - 1;
            eventListener.onScroll(scrollState, last, total, Math.max(0, total - 1));
        }
    }

    private static final int SCROLL_STATE_IDLE_VALUE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
}
