/*
 * Starts loads by itself from its own scroll listener. Whenever a scroll shows the first or the
 * last row, checkEnds calls the listener for that end if the mode allows it and that end still has
 * more. A load is marked by refreshing from onRefreshStart until onRefreshComplete; meanwhile no
 * other request is made, and the returned count decides whether that end can load again. The
 * spinners live in a header and a footer added at construction.
 */
package com.ixvelor.sfim.common.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that loads more by itself: reaching the top (mode START) or the bottom (mode END)
 * asks its listener for more and shows a spinner there until onRefreshComplete. When a load
 * brings fewer items than asked for, that end has no more to load.
 */
public class AutoRefreshListView extends ListView {

    public enum Mode {
        START, END, BOTH
    }

    /** Called when more is wanted at an end: onLoadMore at the top, onRefresh at the bottom. */
    public interface OnRefreshListener {
        default void onRefresh() {
        }

        default void onLoadMore() {
        }
    }

    private Mode mode = Mode.START;
    private OnRefreshListener refreshListener;
    /**
     * The end being loaded, or null when idle; only one load runs at a time.
     */
    private Mode refreshing;
    /**
     * Both ends start out as having more; only onRefreshComplete turns them off.
     */
    private boolean moreAtStart = true;
    private boolean moreAtEnd = true;
    private final ProgressBar headerBar;
    private final ProgressBar footerBar;

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerBar = new ProgressBar(context);
        footerBar = new ProgressBar(context);
        // Added as not selectable, so the spinner rows cannot be clicked; they stay in the list
        // and are only hidden.
        addHeaderView(wrap(context, headerBar), null, false);
        addFooterView(wrap(context, footerBar), null, false);
        headerBar.setVisibility(GONE);
        footerBar.setVisibility(GONE);
        // A later setOnScrollListener call replaces this listener and with it the auto loading, so
        // subclasses use the two hooks below instead.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AutoRefreshListView.this.onScrollStateChanged(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                checkEnds(first, visible, total);
                AutoRefreshListView.this.onScrolled(first, visible, total);
            }
        });
    }

    private static View wrap(Context context, View bar) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /** Scroll state hook for subclasses. */
    protected void onScrollStateChanged(int scrollState) {
    }

    /** Scroll position hook for subclasses. */
    protected void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** A load at the given end has started (shows its spinner). */
    public void onRefreshStart(Mode at) {
        // START and BOTH show the header spinner; only END shows the footer.
        refreshing = at;
        (at == Mode.END ? footerBar : headerBar).setVisibility(VISIBLE);
    }

    /**
     * The load finished with count of the requested items; hideIndicator hides the spinner now.
     */
    public void onRefreshComplete(int count, int requestCount, boolean hideIndicator) {
        if (refreshing == Mode.END) {
            // Example: asking for 20 and getting 20 keeps that end open, while getting 5 closes it
            // and hides its spinner even when hideIndicator is false.
            moreAtEnd = count >= requestCount;
        } else if (refreshing != null) {
            moreAtStart = count >= requestCount;
        }
        refreshing = null;
        // With hideIndicator false and more remaining, the spinner stays visible until a later
        // call hides it.
        if (hideIndicator || !moreAtStart) {
            headerBar.setVisibility(GONE);
        }
        if (hideIndicator || !moreAtEnd) {
            footerBar.setVisibility(GONE);
        }
    }

    private void checkEnds(int first, int visible, int total) {
        // total counts the header and footer rows, so a list with no data rows never asks for
        // more.
        if (refreshing != null || refreshListener == null || total <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        // Position 0 is the header row, so first == 0 means the top is on screen. The top is
        // checked first, so in BOTH mode a list short enough to show both ends loads at the top.
        if (first == 0 && moreAtStart && (mode == Mode.START || mode == Mode.BOTH)) {
            onRefreshStart(Mode.START);
            refreshListener.onLoadMore();
        } else if (first + visible >= total && moreAtEnd && (mode == Mode.END || mode == Mode.BOTH)) {
            onRefreshStart(Mode.END);
            refreshListener.onRefresh();
        }
    }
}
