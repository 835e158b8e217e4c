/*
 * Triggers onLoadMore when a RecyclerView with a linear layout scrolls near its end. Every
 * onScrolled call runs checkLoadMore, which reads positions from the stored layout manager and
 * tests them against the remainingCount threshold.
 */
package evvirel.commons.ui.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private int remainingCount;
    /**
     * Positions are read from this manager, not from the view that is passed in, so it must be the
     * manager attached to that view.
     */
    private LinearLayoutManager layoutManager;

    public RecyclerScrollListener(LinearLayoutManager manager) {
        this(manager, 0);
    }

    public RecyclerScrollListener(LinearLayoutManager manager, int remainingCount) {
        if (manager == null) {
            throw new NullPointerException("manager == null");
        }

        if (remainingCount < 0) {
            throw new IllegalArgumentException("remainingCount < 0");
        }

        this.layoutManager = manager;
        this.remainingCount = remainingCount;
    }

    public void onLoadMore(RecyclerView view) {
        // user override
    }

    public void checkLoadMore(RecyclerView view) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        if (view.getVisibility() == View.GONE) {
            return;
        }

        // With no attached children nothing loads, even if the adapter is empty.
        if (visibleItemCount == 0) {
            return;
        }

        // Example: first 10, visible 5, remaining 0 and total 15 give 15 ≥ 15, so onLoadMore runs;
        // with total 16 it does not.
        if (firstVisibleItem + visibleItemCount + remainingCount >= totalItemCount) {
            onLoadMore(view);
        }
    }

    /**
     * This method is final and only forwards to super, so subclasses cannot react to scroll state
     * changes here.
     */
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        checkLoadMore(recyclerView);
    }
}
