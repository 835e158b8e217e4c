/*
 * Keyword search over favorites. Pressing Enter sends a request for page 1 with the keyword and
 * type 2, and scrolling past the bottom of the list requests the next page. Replies arrive as
 * FavorListEvent on the main thread: new rows are appended without duplicates, and refreshList
 * switches between the list and the empty view and can add an end label. Three flags coordinate
 * this: isSearching tells the reply handler to replace the old rows, isLoadingMore blocks
 * overlapping page requests, and showLabel stops further paging. Deletes start from the base
 * class's long press; a FavorPageEvent with position 2 removes the row and runs the search again.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.favor.FavorListEvent;
import com.ixvelor.sfim.common.eventbus.favor.FavorPageEvent;
import com.ixvelor.sfim.common.http.favorite.collect.FavorListRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.item.AbsFavorItem;
import com.ixvelor.sfim.favor.item.FavorDataItem;
import com.ixvelor.sfim.favor.item.FavorLabelItem;

import java.util.ArrayList;
import java.util.List;

/**
 *  收藏搜索页面
 */
public class FavoriteSearchActivity extends FavoriteBaseActivity {


    private ClearableEditTextWithIcon searchBox;
    private TextView searchBack;
    private TextView noDataView;
    /**
     * Set when Enter is pressed and reused for every later page request and for the search that
     * runs again after a delete.
     */
    private String keyword;
    /**
     * True once the last page has been reached; it adds the end label and blocks further load-more
     * requests.
     */
    private boolean showLabel = false;
    /**
     * Set when a new search is sent, so the next matching reply clears the previous results before
     * adding its own.
     */
    private boolean isSearching = false;
    /**
     * Guards against a second page request while one is in flight; cleared by the next matching
     * reply.
     */
    private boolean isLoadingMore = false;


    @Override
    public int getFavorType() {
        return 2;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate reads the extras and registers for events; views must then be looked up
        // before initList uses recyclerView and initListeners uses searchBox.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.favorite_search_activity);

        initViews();
        initList();
        initListeners();
    }


    /**
     * Search replies are identified by type 2 and taken only for the page asked for now, so a
     * load-more reply that comes after a new search started is dropped. A new search clears the
     * old rows here, not when it is sent, so the previous results stay visible until the reply
     * arrives.
     */
    public void onEventMainThread(FavorListEvent event) {
        if (2 == event.type && event.page == pageNum) {
            LoadingDialog.dismiss();
            if (isSearching) {
                isSearching = false;
                favorItems.clear();
            }
            // The flag is captured before it is reset so the failure branch can tell a failed
            // load-more from a failed new search.
            boolean wasLoadingMore = isLoadingMore;
            if (isLoadingMore) {
                isLoadingMore = false;
                footerView.setVisibility(View.GONE);
            }
            if (favorItems == null) {
                favorItems = new ArrayList<AbsFavorItem>();
            }
            if (event.success) {
                onSearchResult(event.pageSize, event.items);
            } else {
                // A failed load-more rolls the page back so the next scroll asks for the same page
                // again, e.g. page 3 fails, pageNum returns to 2, and the next scroll requests 3
                // again; a failed first page stays at 1.
                if (wasLoadingMore && pageNum > 1) {
                    pageNum--;
                }
                ToastUtil.show(this, getString(R.string.get_data_failed));
            }
        }
    }

    private void onSearchResult(int pageSize,
                                List<AbsFavorItem> items) {

        // The end label is shown when the reply's pageSize equals the current page number, e.g. a
        // pageSize of 3 on page 3 stops paging, while on page 2 more can still load.
        if (pageNum == pageSize) {
            showLabel = true;
        } else {
            showLabel = false;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                AbsFavorItem item = items.get(i);
                // Rows already shown with the same favor id are skipped; this matters when the
                // search runs again after a delete and returns rows that are already in the list.
                if (!isDuplicate(item)) {
                    favorItems.add(item);
                }
            }
        }
        refreshList();
    }

    public void onEventMainThread(FavorPageEvent event) {
        if (2 != event.position) {
            return;
        }
        LoadingDialog.dismiss();
        if (event.success) {
            // Removes the row recorded by the base long press, then requests the current page
            // again without clearing the list, so the reply is merged in through isDuplicate.
            favorItems.remove(deletePosition);
            ToastUtil.show(this, getString(R.string.delete_success));
            LoadingDialog.show(this, getString(R.string.loading), false);
            requestSearch();
        } else {
            ToastUtil.show(this, getString(R.string.delete_failed));
        }
    }

    @Override
    protected void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // With no focused view, the soft keyboard is toggled by force; otherwise it is shown
            // for the focused view.
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }

        } else {
            // Hiding needs a window token, so nothing happens when no view has focus.
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void showKeyboardDelayed(final View view) {
        // The keyboard is shown after 200 ms, and only if the view still has focus (or no view was
        // given), so it does not pop up if focus moved meanwhile.
        if (view != null) {
            view.requestFocus();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (view == null || view.isFocused()) {
                    showKeyboard(true);
                }
            }
        };
        DelayedHandlerHelper.getHandler(this).postDelayed(runnable, 200L);
    }

    /**
     * The extras are read by the base class's readIntentExtras, which reads the contact back as a
     * Serializable.
     */
    public static void start(Context context, boolean isSendMsg, SelectorBean contact) {
        Intent intent = new Intent();
        intent.setClass(context, FavoriteSearchActivity.class);
        intent.putExtra("sendMsgFlag", isSendMsg);
        intent.putExtra("sendContact", contact);
        context.startActivity(intent);
    }


    /**
     * A null item is never a duplicate; rows are compared only when their item types match, and
     * then by favor id, which assumes rows of matching type are FavorDataItem.
     */
    private boolean isDuplicate(AbsFavorItem item) {
        if (favorItems != null) {
            if (item == null) {
                return false;
            }
            for (int j = 0; j < favorItems.size(); j++) {
                AbsFavorItem temp = favorItems.get(j);
                if (temp.getItemType() == item.getItemType()) {
                    FavorDataItem favor = (FavorDataItem)temp;
                    FavorDataItem newFavor = (FavorDataItem)item;
                    if (TextUtils.equals(favor.getFavorId(), newFavor.getFavorId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private void initViews() {
        searchBox = (ClearableEditTextWithIcon) findViewById(R.id.search_box);
        searchBox.setIconResource(R.drawable.action_bar_search_view_icon);
        searchBack = (TextView) findViewById(R.id.search_back);
        recyclerView = (RecyclerView) findViewById(R.id.favor_listview);
        noDataView = (TextView) findViewById(R.id.nodata_view);
        footerView = (LinearLayout) findViewById(R.id.footer_loadview);
    }


    private void initList(){
        favorItems = new ArrayList<>();
        // The adapter shares this list instance, so later code clears and appends to it in place
        // rather than replacing it, then calls notifyDataSetChanged.
        favorAdapter = new FavorDataAdapter(this, favorItems, this);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // The 10 dp gap is converted to pixels for the row decoration.
        int spacingInPixels = evvirel.commons.util.DensityUtils.dip2px(this, 10.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        recyclerView.setAdapter(favorAdapter);
    }

    private void initListeners(){
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Only the Enter key-down starts a search, so one press searches once; returning
                // true consumes that key-down.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    keyword = searchBox.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        // A blank or whitespace-only keyword shows a prompt instead; a real one
                        // resets to page 1 and marks the reply as a fresh search that replaces the
                        // rows.
                        isSearching = true;
                        LoadingDialog.show(FavoriteSearchActivity.this, getString(R.string.loading), false);
                        pageNum = 1;
                        favorAdapter.setmHighLightKeyWord(keyword);
                        requestSearch();
                    } else {
                        ToastUtil.show(FavoriteSearchActivity.this, getString(R.string.input_search_word));
                    }
                    return true;
                }
                return false;
            }
        });

        // 显示键盘
        searchBox.requestFocus();
        showKeyboardDelayed(searchBox);

        // 添加滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the list cannot scroll further down during a downward scroll. While a
                // load-more request is in flight, further scroll callbacks are ignored.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && dy > 0) {
                    // Paging stops once the last page has been reached or while a load-more
                    // request is still pending.
                    if (showLabel || isLoadingMore) {
                        return;
                    } else {
                        isLoadingMore = true;
                        footerView.setVisibility(View.VISIBLE);
                        // The page is incremented before the request so the reply's page matches
                        // pageNum in the event handler.
                        pageNum++;
                        requestSearch();
                    }
                }
            }
        });


    }

    private void requestSearch() {
        new FavorListRequest(pageNum, pageSize, keyword, 2).execute();
    }

    private void refreshList() {
        // Only the last row is checked, and it is removed before any label is added.
        if (hasLoadingFooter()) { // 清除脚标
            favorItems.remove(favorItems.size() - 1);
        }
        if (!favorItems.isEmpty()) {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The end label goes after the data rows and only when there is at least one data row.
            if (showLabel) {
                FavorLabelItem lastLabel = new FavorLabelItem();
                favorItems.add(lastLabel);
            }
        } else {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        favorAdapter.notifyDataSetChanged();
    }


    /**
     * Only the last row's item type is compared; an empty or null list has no such row.
     */
    private boolean hasLoadingFooter() {
        if (favorItems != null) {
            if (favorItems.isEmpty()) {
                return false;
            }
            if (131074 == favorItems.get(favorItems.size() - 1).getItemType()) {
                return true;
            }
        }
        return false;
    }


    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row except the first gets top spacing, so the gap falls between rows and not
            // above the list.
            if (parent.getChildPosition(view) != 0)
                outRect.top = spacing;
        }
    }
}
