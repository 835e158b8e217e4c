/*
 * Shows the user's favorites as a paged list with pull-to-refresh, paging when scrolled to the
 * bottom, a search entry and delete-then-reload. Every request goes out through requestData, and
 * its result arrives later as a FavorListEvent on the main thread. There the flags needReset,
 * refreshing and loadingMore decide whether the list is cleared before the new page is added.
 * appendItems skips favor ids that are already listed, and updateEmptyState switches between the
 * empty view and the list. A FavorPageEvent reports a delete result; on success the entry is
 * removed and the current page is fetched again.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.favor.FavorListEvent;
import com.ixvelor.sfim.common.eventbus.favor.FavorPageEvent;
import com.ixvelor.sfim.common.http.favorite.collect.FavorListRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.item.AbsFavorItem;
import com.ixvelor.sfim.favor.item.FavorDataItem;
import com.ixvelor.sfim.favor.item.FavorLabelItem;
import com.ixvelor.sfim.main.ui.SimpleSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends FavoriteBaseActivity implements FavorDataAdapter.FavorDataListener {

    private SimpleSwipeRefreshLayout swipeRefreshLayout;
    private View searchLayout;

    private View noDataView;
    /**
     * Set by pull-to-refresh and cleared by the next list event, which then empties the list;
     * while true, scroll paging is blocked.
     */
    private boolean refreshing=false;
    /**
     * True while a next-page request is pending, so the repeated onScrolled calls at the bottom
     * send only one request.
     */
    private boolean loadingMore=false;

    /**
     * Once true, scrolling to the bottom stops requesting pages, and updateEmptyState ends the
     * list with a FavorLabelItem.
     */
    private boolean labelVisible =false;

    /**
     * Set on every onResume, so the first list event after it replaces the list instead of adding
     * to the old rows.
     */
    private boolean needReset =true;

    /**
     * labelVisible compares the current pageNum with the pageSize carried by the event; for
     * example, pageNum 3 with localPageSize 3 sets it true. A null items list still updates the
     * empty state.
     */
    private void appendItems(int localPageSize, List<AbsFavorItem> items){
        labelVisible = pageNum == localPageSize;
        if(items!=null){
            for(int i=0;i<items.size();i++){
                AbsFavorItem itemData = items.get(i);
                // Skipping ids already present keeps rows from appearing twice when a page is
                // fetched again, for example after a delete.
                if(!isDuplicate(itemData)){
                    favorItems.add(itemData);
                }
            }
        }
        updateEmptyState();
    }

    public static void start(Context context) {
        start(context, false, null);
    }

    /**
     * The two values are stored under the keys "sendMsgFlag" and "sendContact"; the search entry
     * passes sendMsgFlag and sendContact on to FavoriteSearchActivity.
     */
    public static void start(Context context, boolean sendMsgFlag, SelectorBean sendContact) {

        Intent intent = new Intent();
        intent.setClass(context, MyFavoriteActivity.class);
        intent.putExtra("sendMsgFlag", sendMsgFlag);
        intent.putExtra("sendContact", sendContact);
        context.startActivity(intent);
    }

    @Override
    public int getFavorType(){
        // The value 1 matches the type passed in requestData and the filter in
        // onEventMainThread(FavorListEvent).
        return 1;
    }


    /**
     * Linear scan that compares favor ids with TextUtils.equals, so two null ids count as equal; a
     * null candidate is never a duplicate. Only entries with the same item type are compared, and
     * both are cast to FavorDataItem.
     */
    private boolean isDuplicate(AbsFavorItem favorItem){
        if(favorItems!=null){
            if(favorItem==null){
                return false;
            }
            for(int i=0;i<favorItems.size();i++){
                AbsFavorItem favorItem2 =favorItems.get(i);
                if(favorItem2.getItemType()==favorItem.getItemType()){
                    FavorDataItem favorDataItem = (FavorDataItem) favorItem2;
                    FavorDataItem favorDataItem1 = (FavorDataItem) favorItem;
                    if(TextUtils.equals(favorDataItem.getFavorId(), favorDataItem1.getFavorId())){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Looks up the views from the layout, so it must run after setContentView and before
     * initRecyclerView and bindListeners, which use these fields.
     */
    private void readIntentExtras(){
        swipeRefreshLayout = (SimpleSwipeRefreshLayout) findViewById(R.id.swipe_refreshlayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_dark);
        footerView =  (LinearLayout) findViewById(R.id.footer_loadview);
        recyclerView = (RecyclerView) findViewById(R.id.favor_listview);
        noDataView =  findViewById(R.id.nodata_view);
        searchLayout =  findViewById(R.id.search_layout);
    }

    private void initRecyclerView(){
        favorItems=new ArrayList<>();
        // The adapter shares the favorItems list, so changes to the list show only after
        // notifyDataSetChanged in updateEmptyState.
        favorAdapter = new FavorDataAdapter(this, favorItems, this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // 10dp converted to pixels for the current density.
        int spaceRange= evvirel.commons.util.DensityUtils.dip2px(this,10.0F);
        recyclerView.addItemDecoration( new SpaceItemDecoration(spaceRange) );
        recyclerView.setAdapter(favorAdapter);
    }

    /**
     * Adds a fixed gap above every row except the first, so rows are spaced without a gap at the
     * top of the list.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildPosition(view) != 0)
                outRect.top = space;
        }
    }

    /**
     * Connects the search entry, pull-to-refresh and paging on scroll. Each path sets pageNum and
     * then calls requestData.
     */
    private void bindListeners(){
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteSearchActivity.start(MyFavoriteActivity.this, sendMsgFlag, sendContact);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                swipeRefreshLayout.setRefreshing(true);
                // A refresh always starts again from page 1; the matching list event clears the
                // old rows because refreshing is set.
                pageNum = 1;
                requestData();
            }
        });
        swipeRefreshLayout.setViewGroup(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!ViewCompat.canScrollVertically(recyclerView, 1)) { //滚动到底部
                    if (dy > 0) {//向下滚动
                        if (loadingMore) {
                            return;
                        }
                        // A next page is not requested when the last page has been reached
                        // (labelVisible) or while a refresh is running.
                        if (labelVisible||refreshing||swipeRefreshLayout.isRefreshing()) {

                            loadingMore = false;
                            footerView.setVisibility(View.GONE);
                        }else{
                            loadingMore = true;
                            // Pull-to-refresh is turned off while a page is loading; the list
                            // event turns it back on.
                            swipeRefreshLayout.setEnabled(false);//禁止刷新

                            footerView.setVisibility(View.VISIBLE);
                            // pageNum is raised before the request; if the request fails, the list
                            // event lowers it again.
                            pageNum++;
                            requestData();
                        }
                    }
                }
            }
    });
    }

    /**
     * Returns at once; the result arrives only through onEventMainThread(FavorListEvent). It uses
     * pageNum and pageSize as they are at the moment of the call.
     */
    private void requestData(){
        FavorListRequest request = new FavorListRequest(pageNum, pageSize, "", 1);
        request.execute();
    }


    private void updateEmptyState(){
        // If the last entry has item type 131074 it is removed first, so it is not counted when
        // deciding whether the list is empty.
        if(hasLoadingFooter()){
            favorItems.remove(favorItems.size()-1);
        }
        if(favorItems.isEmpty()){
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }else{
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The label is added only when rows exist, so an empty list shows only noDataView.
            if(labelVisible){
                FavorLabelItem labelItem = new FavorLabelItem();
                favorItems.add(labelItem);
            }
        }
        favorAdapter.notifyDataSetChanged();
    }

    // 列表最后一项是否为类型 131074 的尾部项
    private boolean hasLoadingFooter(){
        // A null or empty list has no footer.
        if(favorItems != null){
            if(favorItems.isEmpty()){
                return false;
            }
            if(131074 == favorItems.get(favorItems.size()-1).getItemType()){
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.myfavorite_activity);
        // Order matters: the views must exist before the adapter and listeners are attached to
        // them.
        readIntentExtras();
        initRecyclerView();
        bindListeners();
    }

    @Override
    protected void onResume() {
        // Every return to the screen reloads page 1, and needReset makes that result replace the
        // current list.
        super.onResume();
        needReset =true;
        pageNum =1;
        requestData();
    }

    public void onEventMainThread(FavorListEvent event) {
        // Events of any other type are meant for other favorite screens and are ignored.
        if (event.type != 1)
            return;
        LoadingDialog.dismiss();
        if (searchLayout.getVisibility() != View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
        }

        if(needReset){
            needReset =false;
            favorItems.clear();
        }
        if(refreshing){
            refreshing = false;
            swipeRefreshLayout.setRefreshing(false);
            favorItems.clear();
        }
        // The value is saved before loadingMore is reset, so the failure branch still knows
        // whether this request was for the next page.
        boolean wasLoadingMore = loadingMore;
        if(loadingMore){
            loadingMore = false;
            //重新开启刷新
            swipeRefreshLayout.setEnabled(true);
            footerView.setVisibility(View.GONE);
        }
        // A null list is replaced before adding, so appendItems always has a list to write to.
        if(favorItems == null){
            favorItems = new ArrayList<>();
        }
        if (event.success ) {
            appendItems(event.pageSize, event.items);
        } else {
            // This undoes the increment made on scroll. For example, if a request for page 3
            // fails, pageNum goes back to 2, and the next scroll asks for page 3 again.
            if (wasLoadingMore && pageNum > 1) {
                pageNum--;
            }
            ToastUtil.show(this, getString(R.string.get_data_failed));
        }
    }

    /**
     * Handles a delete result; only events with position 1 belong to this screen.
     */
    public void onEventMainThread(FavorPageEvent pageEvent){

        if (pageEvent.position != 1)
            return;
        LoadingDialog.dismiss();
        if (pageEvent.success ) {
            // deletePosition holds the index of the item chosen for deletion. The reload below
            // keeps pageNum and does not clear the list, so duplicate ids in the new page are
            // skipped.
            favorItems.remove(deletePosition);
            ToastUtil.show(this, getString(R.string.delete_success));
            LoadingDialog.show(this, getString(R.string.loading), false);
            requestData();
        } else {
            ToastUtil.show(this, getString(R.string.delete_failed));
        }

    }

}
