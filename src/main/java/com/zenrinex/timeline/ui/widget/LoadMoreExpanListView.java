/*
 * An ExpandableListView that calls an OnLoadMoreListener when scrolling comes to rest with the
 * last item visible. It implements OnScrollListener itself, so the callbacks run only after the
 * view is passed to setOnScrollListener.
 */
package com.zenrinex.timeline.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class LoadMoreExpanListView extends ExpandableListView implements AbsListView.OnScrollListener{
    private OnLoadMoreListener loadMoreListener ;
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         // Loading is requested from onScrollStateChanged once scrolling rests on the last item.
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The listener must be set before the first idle scroll that reaches the end. Both the
        // idle state and the last visible position equal to getCount()-1 are required, so a fling
        // only triggers a load once it stops.
        if(scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() -1){
            loadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }

    protected LoadMoreExpanListView() {
        super(null);
    }

    public LoadMoreExpanListView(Context context) {
        super(context);
    }

    public LoadMoreExpanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }
}
