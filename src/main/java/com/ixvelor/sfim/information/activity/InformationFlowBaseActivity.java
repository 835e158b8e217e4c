/*
 * Shows an information flow read page by page from SubscriptionCache, kept up to date by sync
 * requests whose replies arrive as events. onCreate registers on the EventBus, builds the list and
 * sends the first SyncInfoFlowRequest. An InfoDetailEvent may move cursor and then reads the next
 * cached page keyed by lastPubTime, while an InfoNoopEvent clears the list and reads the cache
 * again from an empty lastPubTime. Scrolling past the bottom sends another request. The
 * overridable getFlowType, getInformationType, supportsShare and onExtraAction choose what is
 * loaded and which actions show; here they pick the subscription type, hide sharing and do
 * nothing. A per-row more button opens a popup to collect or share that row's article, which is
 * looked up in MessageStore by the row's id.
 */
package com.ixvelor.sfim.information.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoDetailEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoNoopEvent;
import com.ixvelor.sfim.common.http.information.SyncInfoFlowRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.adapter.InformationFlowAdapter;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.search.activity.GeneralSearchActivity;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.ixvelor.sfim.utils.ShareUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.ui.LoadingView;

public class InformationFlowBaseActivity extends TActionBarActivity implements InformationFlowAdapter.ItemActionListener {
    private RecyclerView recyclerView;//首页信息列表
    private InformationFlowAdapter adapter;//首页信息列表的adapter
    /**
     * Rows shown by the adapter: loadCachedItems appends to it and resetList clears it.
     */
    private List<InformationItemBean> items;//订阅号集合
    /**
     * Publish time of the last cached row read, passed to the cache to get the following page.
     * resetList sets it back to "" before reading again.
     */
    private String lastPubTime = "";//从缓存中获取消息
    private LinearLayout footer;//底部加载视图
    /**
     * Becomes false once a cached page returns fewer than 10 rows, which stops scroll requests.
     */
    private boolean hasMore = true;
    /**
     * Set when a scroll request is sent and cleared only at the end of loadCachedItems. No second
     * request goes out until an InfoDetailEvent or InfoNoopEvent has been handled.
     */
    private boolean loading = false;
    /**
     * Sync cursor sent with each request. It starts at "0" and is replaced by the title of a liked
     * InfoDetailEvent whose title is not empty.
     */
    private String cursor = "0";
    private LoadingView loadingView;
    /**
     * currentContent and currentItem are saved by onMoreClick. The popup's collect action and
     * handleResultList read them later, after the selector returns.
     */
    private InformationItemContentBean currentContent;
    private InformationItemBean currentItem;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 259, the one the share row starts, is
        // handled.
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case 259:
                handleResultList(data);
                break;
        }
    }

    private void handleResultList(Intent data) {
        if (null == data) return;
        List userList = (List) data.getSerializableExtra("RESULT_DATA_LIST");
        if (null != userList) {
            if (userList.size() <= 0) {
                return;
            }
            // The article is looked up again from MessageStore by currentItem's id; if no item is
            // selected or it is not stored, a toast is shown instead of sharing.
            InformationBean bean = null == currentItem ? null : MessageStore.getInstance(this).getInformation(currentItem.getInforId());
            if (null != bean) {
                ShareUtil.shareArticle(this, currentContent, bean, userList, bean.getInfoId(), bean.getName());
            } else {
                ToastUtil.show(this, getString(R.string.empty_information_tips));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_account_flow);
        // Registering before the first request means its reply event is received. Unregistering
        // happens only in onDestroy, so events keep arriving while the activity is in the
        // background.
        EventBus.getDefault().register(this);
        // Views must be bound before setupAdapter and initScrollLoad use recyclerView and footer.
        bindViews();
        setupAdapter();
        initScrollLoad();
        initActionBar();
        requestNextPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FavorFlagEvent event) {
        LoadingDialog.dismiss();
        FavoriteUtil.showFavoriteResult(this, event.success);
    }

    /**
     * Drops every row and reads the cache again from an empty lastPubTime.
     */
    public void onEventMainThread(InfoNoopEvent event) {
        resetList();
    }

    public void onEventMainThread(InfoDetailEvent event) {
        // Only a liked event with a non-empty title moves the cursor, but any InfoDetailEvent
        // reads the next cached page.
        if (event.liked && !TextUtils.isEmpty(event.title)) {
            this.cursor = event.title;
        }
        loadCachedItems();
    }

    private void requestNextPage() {
        // The page size of 10 is the same count loadCachedItems asks of the cache; the information
        // type is sent as its code.
        new SyncInfoFlowRequest(String.valueOf(10), this.cursor, InformationConverter.informationTypeToCode(getInformationType())).execute();
    }


    private void loadCachedItems() {
        // Asks the cache for 10 rows of this flow type, continuing from lastPubTime.
        List<InformationItemBean> more = SubscriptionCache.getInstance(this).getFlowList(getFlowType(), 10, lastPubTime);

        if (null != more && !more.isEmpty()) {
            int size = more.size();
            for (int i = 0; i < size; i++) {
                final InformationItemBean bean = more.get(i);
                // Each row is tagged with this activity's type and kept only if removeRecalled
                // returns true.
                bean.setType(getInformationType());
                if (InformationConverter.removeRecalled(bean)) {
                    items.add(bean);
                }
            }
            adapter.notifyDataSetChanged();
            // lastPubTime comes from the last row returned, even if the filter dropped it, so the
            // next read continues past that row.
            lastPubTime = more.get(size - 1).getPubTime();

            footer.setVisibility(View.GONE);
            // A short page ends paging: 7 rows sets hasMore to false and shows the load-finished
            // row, while 10 rows keeps hasMore true.
            if (size < 10) {
                hasMore = false;
                adapter.onPositionChanged(R.layout.article_load_finish);
            } else {
                hasMore = true;
            }
            loadingView.showContent();
        } else {
            hasMore = false;
            footer.setVisibility(View.GONE);
            adapter.onPositionChanged(R.layout.article_load_finish);
            // The empty view replaces the list only when nothing is showing yet; rows from earlier
            // pages stay visible.
            if (!loadingView.isShowingContent()) {
                loadingView.showEmpty();
            }
        }
        // Clearing loading here lets the scroll listener send the next request.
        loading = false;
    }

    private void setupAdapter() {
        items = new ArrayList<>();
        adapter = new InformationFlowAdapter(this, items, InformationFlowAdapter.FlowType.OFFICEACCOUNT, this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (RecyclerView) findViewById(R.id.rv_office_account_flow);
        footer = (LinearLayout) findViewById(R.id.ll_office_account_flow_footer);
        footer.setVisibility(View.GONE);
    }

    /**
     * Clearing lastPubTime and items before reading rebuilds the list from the cache's start
     * instead of appending.
     */
    protected void resetList() {
        lastPubTime = "";
        items.clear();
        loadCachedItems();
    }

    /**
     * Called by the action bar's more icon; it does nothing in this class.
     */
    protected void onExtraAction() {

    }

    /**
     * Flow type used for cache reads.
     */
    protected InformationFlowAdapter.FlowType getFlowType() {
        return InformationFlowAdapter.FlowType.SUBSCRIPTION;
    }

    /**
     * Type stamped on each cached row and sent as a code with sync requests and when a source's
     * article list is opened.
     */
    protected InformationBean.InformationType getInformationType() {
        return InformationBean.InformationType.SUBSCRIPTION;
    }

    private void onMoreButtonClick(View view) {
        showMorePopup(view);
    }

    protected void showMorePopup(View targetView) {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_information_more, null, false);
        // The popup is focusable, so key events reach contentView's key listener while it is open.
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the content view itself closes the popup; returning false
                // leaves the event unconsumed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            popupWindow.dismiss();
                            break;
                        default:
                            break;
                    }
                }
                // Returning true consumes every key while the popup has focus; only a back key
                // press dismisses it.
                return true;
            }
        });
        contentView.findViewById(R.id.ll_information_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the row saved by onMoreClick. When MessageStore has no article for its id,
                // a failure toast is shown instead.
                InformationBean bean = MessageStore.getInstance(InformationFlowBaseActivity.this).getInformation(currentItem.getInforId());
                if (null != bean) {
                    FavoriteUtil.favoriteArticle(InformationFlowBaseActivity.this, currentContent, bean);
                } else {
                    ToastUtil.show(InformationFlowBaseActivity.this, getString(R.string.submit_collection_failed));
                }
                popupWindow.dismiss();
            }
        });
        TableRow shareRow = (TableRow) contentView.findViewById(R.id.ll_information_share);
        shareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 259 returns the chosen users to handleResultList, which shares
                // currentContent.
                ContactFrameActivity.startSelector(InformationFlowBaseActivity.this, 259, getString(R.string.share_to), 4, true, true);
                popupWindow.dismiss();
            }
        });
        // The share row is shown only when supportsShare returns true, which it does not in this
        // class.
        if (supportsShare()) {
            shareRow.setVisibility(View.VISIBLE);
        } else {
            shareRow.setVisibility(View.GONE);
        }

        // Below API 24 the popup drops down from the target view. From API 24 it is placed by
        // screen coordinates instead: a target at (40, 300) with height 60 puts the popup's
        // top-left corner at (40, 360).
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(targetView, 0, 0);
        } else {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);

            popupWindow.showAtLocation((View) findViewById(R.id.ll_office_account_root), //构成Window对象的token
                    Gravity.NO_GRAVITY, location[0], location[1] + targetView.getHeight());
        }
    }

    @Override
    public void onTitleClick(InformationItemBean item) {
        // Opens the source's article list only when MessageStore holds the row's article;
        // otherwise the click does nothing.
        InformationBean bean = MessageStore.getInstance(this).getInformation(item.getInforId());
        if (null != bean) {
            SubscriptionInfoListActivity.start(this, bean, InformationConverter.informationTypeToCode(getInformationType()));
        }
    }

    @Override
    public void onMoreClick(final InformationItemContentBean item, final InformationItemBean bean, View targetView) {
        currentContent = item;
        currentItem = bean;
        // 弹出更多小弹框，有分享收藏两个按钮
        onMoreButtonClick(targetView);
    }

    protected boolean supportsShare() {
        return false;
    }

    private void initActionBar() {
        View rightView = ActionBarRightViews.addRightViewWrap(this, R.layout.action_bar_right_clickable_bothimg);
        ImageView searchImg = (ImageView) rightView.findViewById(R.id.iv_action_bar_right_imageview1);
        ImageView moreImg = (ImageView) rightView.findViewById(R.id.iv_action_bar_right_imageview2);
        searchImg.setImageResource(R.drawable.icon_search_selector);
        moreImg.setImageResource(R.drawable.icon_information_selector);

        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralSearchActivity.launchWithType(InformationFlowBaseActivity.this, 4);
            }
        });

        moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExtraAction();
            }
        });
    }

    private void initScrollLoad() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Nothing is requested while a request is pending or after the cache has run out.
                if (loading || !hasMore) {
                    return;
                }
                // Fires when the list cannot scroll further down and the last movement was
                // downward. The footer stays visible until loadCachedItems hides it.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && dy > 0) {// 到底
                    loading = true;
                    footer.setVisibility(View.VISIBLE);
                    requestNextPage();
                }
            }
        });
    }

    /**
     * Returns the content saved by the last onMoreClick, or null before the first one.
     */
    public InformationItemContentBean getCurrentContent() {
        return currentContent;
    }
}
