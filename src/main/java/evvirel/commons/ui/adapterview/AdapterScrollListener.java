/*
 * Triggers a load-more callback when an AbsListView scrolls near its end: onScroll and
 * checkLoadMore both pass position counts to one threshold test, which calls the overridable
 * loadMore.
 */
package evvirel.commons.ui.adapterview;

import android.view.View;
import android.widget.AbsListView;

/**
 * This is a scroll listener that checks if
 * scroll position is need refresh.
 *
 * @see AdapterView
 * @see GridView
 * @see ListView
 */
public abstract class AdapterScrollListener implements AbsListView.OnScrollListener {

    private int remainingCount;

    public AdapterScrollListener() {
        this(0);
    }

    /**
     * @param remainingCount the max un-visible item count.
     */
    public AdapterScrollListener(int remainingCount) {
        if (remainingCount < 0) {
            throw new IllegalArgumentException("remainingCount < 0");
        }
        this.remainingCount = remainingCount;
    }

    private void maybeLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A GONE view, or one with no visible rows, never triggers loadMore, even when the list is
        // empty.
        if (view.getVisibility() == View.GONE) {
            return;
        }

        if (visibleItemCount == 0) {
            return;
        }

        // Example: first 10, visible 5, remaining 3 and total 18 give 10+5+3 = 18 ≥ 18, so
        // loadMore runs; with total 19 it does not.
        if (firstVisibleItem + visibleItemCount + remainingCount >= totalItemCount) {
            loadMore(view);
        }
    }

    public void loadMore(AbsListView view) {
        // user override
    }

    /**
     * Runs the same test without a scroll event, reading the counts straight from the view.
     */
    public void checkLoadMore(AbsListView view) {
        maybeLoadMore(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        maybeLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
