/*
 * Shows one subscription's articles sorted by ascending publish time, with still-pinned items
 * placed after all others and the list scrolled to its end. It offers share, favorite and delete
 * on long press, and a bottom menu bar. Requests started here are answered through EventBus events
 * handled on the main thread, and those handlers read SubscriptionCache into itemList and redraw
 * the adapter. lastPubTime and firstPubTime are the paging cursors for older and newer items, and
 * every sort first writes the static sortTime that the comparator reads. onCreate must read the
 * intent before building views, because they all dereference infoBean.
 */
package com.ixvelor.sfim.information.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoCategoryEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoCountEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoHeaderEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoIndexEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoLoadEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoPageEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoReadEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoStateEvent;
import com.ixvelor.sfim.common.eventbus.information.RecalledListEvent;
import com.ixvelor.sfim.common.http.information.InformationHistoryRequest;
import com.ixvelor.sfim.common.http.information.DeletePreviewRequest;
import com.ixvelor.sfim.common.http.information.MenuMsgRequest;
import com.ixvelor.sfim.common.http.information.PreviewMsgRequest;
import com.ixvelor.sfim.common.http.information.RecalledArticleRequest;
import com.ixvelor.sfim.common.http.information.SourceSyncRequest;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.information.adapter.InformationArticleAdapter;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.information.model.InformationMenu;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.ixvelor.sfim.utils.ShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 订阅发布界面
 */
public class SubscriptionInfoListActivity extends TActionBarActivity
        implements InformationArticleAdapter.OnItemLongClickListener {

    /**
     * Takes the list type and the subscription bean from the extras that start sets. Menus from
     * the bean may be empty; initMenus then falls back to MessageStore. Without a bean extra,
     * infoBean stays null and later setup fails on it.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("type")) {
            listType = intent.getStringExtra("type");
        }
        if (intent.hasExtra("bean")) {
            infoBean = (InformationBean) intent.getSerializableExtra("bean");
            menus = infoBean.getMenu();
        }
    }

    /**
     * 判断是否禁用
     */
    private boolean isBanned() {
        // False when there is no bean, so the ban tip is never shown in that case.
        return infoBean != null && infoBean.getmType() == InformationBean.MarkType.BAN;
    }

    /**
     * Instant in ms that the comparator treats as now, so a top end time later than this counts as
     * pinned. It is static, so every instance shares it.
     */
    private static long sortTime;

    /**
     * Orders items by ascending publish time, but an item still pinned sorts after one that is
     * not. Example with sortTime 1000: A is pinned until 2000 and published at 5, B is unpinned
     * and published at 9, so compare(A, B) returns 1 and A comes last. An empty pin time counts as
     * 0 (not pinned), but an empty publish time makes parseLong throw.
     */
    private static Comparator<InformationItemBean> itemComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((InformationItemBean) lhs, (InformationItemBean) rhs);
        }

        /**
         * sort
         */
        private int compareItems(InformationItemBean item1, InformationItemBean item2) {
            long top1 = 0;
            if(!TextUtils.isEmpty(item1.getTopEndTime())){
                top1  = Long.parseLong(item1.getTopEndTime());
            }
            long top2 = 0;
            if(!TextUtils.isEmpty(item2.getTopEndTime())){
                top2  = Long.parseLong(item2.getTopEndTime());
            }
            long pubTime1 = Long.parseLong(item1.getPubTime());
            long pubTime2 = Long.parseLong(item2.getPubTime());
            // The current time is taken once before each sort, so every comparison in that sort
            // sees the same pin state.
            if (top1 > sortTime && top2 <= sortTime) {
                return 1;
            } else if (top2 > sortTime && top1 <= sortTime) {
                return -1;
            } else {
                // Equal publish times give 0.
                return pubTime1 < pubTime2 ? -1 : (pubTime1 == pubTime2 ? 0 : 1);
            }
        }
    };

    private SubscriptionCache dataManager;
    private RecyclerView recyclerView;
    private InformationArticleAdapter adapter;
    private TextView emptyView;

    private LinearLayout bottomMenuLayout;
    /**
     * Backing list shared with the adapter, so each change here is followed by a notify call on
     * the adapter.
     */
    private List<InformationItemBean> itemList;

    private String listType;

    private ImageView detailButton;
    /**
     * Cursor for the next older page, taken from the last element of each older batch. When it is
     * empty, loadMore stops paging.
     */
    private String lastPubTime;
    /**
     * Cursor for newer items, taken from the first element of the first page and then from the
     * last element of each newer batch.
     */
    private String firstPubTime;
    private InformationBean infoBean;

    /**
     * Cleared when a page comes back short or empty, which stops the scroll listener from asking
     * again.
     */
    private boolean hasMore = true;
    /**
     * Set by refresh; it decides whether loadData replaces the list or prepends older items.
     */
    private boolean isFirstPage = true;
    /**
     * Set when a scroll-triggered load starts and cleared in finishLoading, so only one load-more
     * is pending at a time.
     */
    private boolean isLoadingMore = false;

    private TextView loadingView;
    private TextView banTipView;
    private ArrayList<InformationMenu> menus = null;

    /**
     * Fills the extras that readIntent reads; the bean must be non-null because setup dereferences
     * it.
     */
    public static void start(Context context, InformationBean infoBean,String listType) {
        Intent intent = new Intent();
        intent.putExtra("bean", infoBean);
        intent.putExtra("type",listType);
        intent.setClass(context, SubscriptionInfoListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Captured at long press and read later: the share result uses the content, and the delete
     * event uses the position and artist id.
     */
    private InformationItemContentBean selectedContent;
    private int selectedPosition;
    private String selectedArtistId;

    /**
     * Builds the action dialog for the pressed item: share when allowed, favorite always, delete
     * only for preview content. Out-of-range positions are ignored. The item's content list must
     * have at least one entry, since the first one is used.
     */
    @Override
    public void onItemLongClick(int position) {
        if (position < 0 || position >= itemList.size()) {
            return;
        }
        final InformationItemBean informationItem = itemList.get(position);
        InformationItemContentBean content = informationItem.getList().get(0);
        ActionDialog dialog = new ActionDialog(this);
        selectedContent = content;
        selectedPosition = position;
        selectedArtistId = informationItem.getArtistid();

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // For list type "2", sharing follows the article's own "Y" flag; any other type always
        // allows it.
        boolean canShare = true;
        // 文章是否可以分享的标示
        if (TextUtils.equals("2", listType)) {
            canShare = TextUtils.equals("Y", content.getCanShared());
        }
        // Writes the decision back into the content, so later share code sees the same flag.
        selectedContent.setCanShared(canShare ? "Y" : "N");

        // 是否可分享
        if (canShare) {
            dialog.addItem(getString(R.string.share), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    // Request code 259 is matched in onActivityResult, which passes the chosen
                    // targets to handleShareResult.
                    ContactFrameActivity.startSelector(SubscriptionInfoListActivity.this,
                            259, getString(R.string.share_to),
                            4, true, true);
                    InformationTracker.trackZxzxShare(infoBean, selectedContent, "article_list_share");
                }
            });
        }

        dialog.addItem(getString(R.string.collect), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                FavoriteUtil.favoriteArticle(SubscriptionInfoListActivity.this, selectedContent, infoBean);
                InformationTracker.trackArticleClt(infoBean, selectedContent, "article_list_clt");
            }
        });

        if (content.isPreview()) {
            dialog.addItem(getString(R.string.del), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    // The loading dialog stays open until the InfoIndexEvent handler dismisses it
                    // with the delete result.
                    LoadingDialog.show(SubscriptionInfoListActivity.this,
                            getString(R.string.loading), false);
                    new DeletePreviewRequest(infoBean.getInfoId(), informationItem.getArtistid()).execute();
                    InformationTracker.trackDelYl(infoBean);
                }
            });
        }
        dialog.show();
    }

    /**
     * 右侧详情入口。
     */
    private void initDetailButton() {
        // Opens the detail screen with the list type. Tracking differs for types "3" and "2";
        // other types are not tracked.
        detailButton = ActionBarRightViews.addRightImageView(
                SubscriptionInfoListActivity.this, R.drawable.information_detail_selector);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriptionDetailActivity.start(SubscriptionInfoListActivity.this,
                        infoBean.getInfoId(), listType);
                if (TextUtils.equals("3", listType)) {
                    InformationTracker.trackDataView(infoBean, "click_tx_into");
                } else if (TextUtils.equals("2", listType)) {
                    InformationTracker.trackZzhDataView(infoBean, "click_tx_into");
                }
            }
        });
    }

    /**
     * Creates an empty itemList and shares it with the adapter. It must run after readIntent
     * because it reads infoBean and listType.
     */
    private void initViews() {
        initDetailButton();
        loadingView = (TextView) findViewById(R.id.tv_loading);
        recyclerView = (RecyclerView) findViewById(R.id.subscription_recycler);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.ll_bottom_menu);
        emptyView = (TextView)findViewById(R.id.content_empty_view);
        banTipView = (TextView)findViewById(R.id.information_ban_tip);
        itemList = new ArrayList<>();
        adapter = new InformationArticleAdapter(this,
                itemList, listType, infoBean.getName(), infoBean.getInfoId());
        WrapContentLinearLayoutManager layoutManager = new  WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        initMenus();
    }

    /**
     * Sets the title and the empty text, and a ban text for types "3" and "2" only, then starts
     * the first-page load.
     */
    private void initHeader() {
        setTitle(infoBean.getName());
        emptyView.setText(String.format(getString(R.string.follow_greet), infoBean.getName()));
        if (TextUtils.equals("3", listType)) {
            banTipView.setText(getString(R.string.subscribe_disabled));
        } else if (TextUtils.equals("2", listType)) {
            banTipView.setText(getString(R.string.information_disabled));
        }
        refresh(true);
    }

    private void initMenus() {
        if (menus == null || menus.isEmpty()) {
            InformationBean information = MessageStore.getInstance(this).getInformation(infoBean.getInfoId());
            if(information != null) {
                menus = information.getMenu();
            }
        }

        if (menus != null && !menus.isEmpty()) {
            bottomMenuLayout.setVisibility(View.VISIBLE);
            // Width 0 with weight 1 gives every menu item an equal share of the bar's width.
            final LinearLayout.LayoutParams bottomMenuParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            bottomMenuParams.gravity = Gravity.CENTER;
            bottomMenuParams.weight = 1.0f;
            final LayoutInflater inflater = getLayoutInflater();
            for (final InformationMenu menu : menus) {
                final LinearLayout item = (LinearLayout) inflater.
                        inflate(R.layout.info_fuc_item_layout, null);
                TextView nameText = (TextView) item.findViewById(R.id.tv_fuc_name);
                ImageView rightIcon = (ImageView) item.findViewById(R.id.iv_icon_right);
                // Only "menu" entries show the arrow and open a sub-menu popup. "url" opens a web
                // page, "article" requests the menu's message, and any other type does nothing on
                // click.
                if (TextUtils.equals(menu.getType(), "menu")) {
                    rightIcon.setVisibility(View.VISIBLE);
                }
                nameText.setText(menu.getName());
                item.setLayoutParams(bottomMenuParams);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.equals(menu.getType(), "menu")) {
                            showMenuPopup(item, menu.getSubMenu());
                        } else if (TextUtils.equals(menu.getType(), "url")) {
                            openUrl(menu.getContent());
                        } else if (TextUtils.equals(menu.getType(), "article")) {
                            loadArticle(menu.getId());
                        }
                    }
                });
                bottomMenuLayout.addView(item);
            }
        }
    }

    /**
     * Measures with no size limits and returns the natural {width, height}, so the popup can be
     * placed before it is laid out.
     */
    private int[] measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int[] measureSize = {width, height};
        return measureSize;
    }

    /**
     * Shows the sub-menu entries in a popup stacked directly above the pressed bar item, each row
     * as tall as that item. subMenus must be non-null.
     */
    private void showMenuPopup(View parentView, ArrayList<InformationMenu> subMenus) {
        int menuCount = subMenus.size();
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        int parentHeight = parentView.getHeight();
        int parentWidth = parentView.getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        LinearLayout menuLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.info_bottom_popuwindow, null, false);
        final PopupWindow popup = new PopupWindow(menuLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                menuCount * parentHeight, true);
        for (int i = 0; i < subMenus.size(); i++) {
            final InformationMenu menu = subMenus.get(i);
            TextView itemTitle = (TextView)getLayoutInflater().inflate(R.layout.text_item_view, null);
            itemTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(TextUtils.equals(menu.getType(), "url")) {
                        openUrl(menu.getContent());
                    } else if(TextUtils.equals(menu.getType(), "article")) {
                        loadArticle(menu.getId());
                    }
                    popup.dismiss();
                }
            });
            itemTitle.setText(subMenus.get(i).getName());
            itemTitle.setLayoutParams(layoutParams);
            menuLayout.addView(itemTitle);
        }
        int[] bounds = measureView(menuLayout);
        // Centers the popup over the item: a popup width of 300 and an item width of 200 give an
        // offset of 50, so the popup starts 50 px left of the item.
        int offset = (bounds[0] - parentWidth) / 2;
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.AnimationScaleInOut);
        int positionX = location[0] - offset;
        // Subtracting the total popup height puts the popup's bottom edge at the item's top.
        int positionY = location[1] - parentHeight * menuCount;
        popup.showAtLocation(parentView, Gravity.NO_GRAVITY, positionX, positionY);

        // Consumes every key, and the back key dismisses the popup.
        menuLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if ((popup != null) && popup.isShowing()) {
                                popup.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });
        // A touch that reaches the layout itself dismisses the popup. Returning false leaves the
        // event to normal handling.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if ((popup != null) && popup.isShowing()) {
                    popup.dismiss();
                }
                return false;
            }
        });
    }

    private void loadArticle(String menuId) {
        new MenuMsgRequest(menuId,SubscriptionInfoListActivity.this).execute();
    }

    private void openUrl(String content) {
        WebViewActivity.startWebView(this, content, false);
    }

    /**
     * 刷新数据
     */
    private void refresh(boolean first) {
        isFirstPage = first;
        if (TextUtils.equals("3", listType)) {
            requestServerList();
        } else {
            fetchInfo();
        }
    }

    /**
     * Asks for 10 items, sending "0" as the end time for the first page and lastPubTime for older
     * pages.
     */
    private void requestServerList() {
        String pageSize = String.valueOf(10);
        String sendTimeEnd = "0";
        if (!isFirstPage) {
            sendTimeEnd = lastPubTime;
        }
        new InformationHistoryRequest(infoBean, pageSize, sendTimeEnd).execute();
    }

    private void fetchInfo() {
        if (isFirstPage) {
            new SourceSyncRequest(infoBean.getInfoId(),SubscriptionInfoListActivity.this,0).execute();
        } else {
            finishLoading();
        }
    }

    /**
     * Ends any load-more, fills the list from the cache according to isFirstPage, and hides the
     * top loading text.
     */
    private void finishLoading() {
        if (isLoadingMore) {
            isLoadingMore = false;
        }
        loadData();
        loadingView.setVisibility(View.GONE);
    }

    private void initScrollListener() {
        adapter.setItemLongClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLoadingMore || !hasMore) {
                    return;
                }
                // 滑到顶部后延时加载更早的消息
                if (!ViewCompat.canScrollVertically(recyclerView, -1) && dy < 0) {
                    // isLoadingMore blocks repeated triggers until finishLoading clears it.
                    // refresh(false) then runs after 1000 ms on the delayed handler.
                    isLoadingMore = true;
                    loadingView.setVisibility(View.VISIBLE);
                    DelayedHandlerHelper.getHandler(SubscriptionInfoListActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh(false);
                        }
                    }, 1000);
                }
            }
        });
    }

    private void loadData() {
        if (isFirstPage) {
            loadFirstPage();
        } else {
            loadMore();
        }
    }

    /**
     * Prepends up to 10 cached items older than lastPubTime, skipping recalled ones, then
     * re-sorts. An empty cursor or an empty result sets hasMore to false instead.
     */
    private void loadMore() {
        if (TextUtils.isEmpty(lastPubTime)) {
            hasMore = false;
            return;
        }
        List<InformationItemBean> messages = dataManager.getBeforeByInforId(infoBean.getInfoId(), lastPubTime,
                10);
        if (messages == null || messages.isEmpty()) {
            hasMore = false;
            return;
        }
        int oldSize = itemList.size();
        int num = messages.size();
        lastPubTime = messages.get(num - 1).getPubTime();
        for (int k = 0; k < num; k++) {
            InformationItemBean Item = messages.get(k);
            Item.setType(InformationConverter.toInformationType(listType));
            // When removeRecalled returns false, the item is left out of the list.
            if (!InformationConverter.removeRecalled(Item)) {
                continue;
            }
            itemList.add(0, Item);
        }
        sortTime = System.currentTimeMillis();
        Collections.sort(itemList, itemComparator);
        adapter.notifyDataSetChanged();
        int newSize = itemList.size();
        // Keeps the earlier first item in view: 10 items plus 8 older ones gives 18, and the
        // scroll goes to position 8, provided the new items sort ahead of the old ones.
        recyclerView.scrollToPosition(newSize - oldSize);
    }

    /**
     * Replaces the list with up to 10 latest cached items and sets both cursors from the batch
     * ends. A full batch of 10 keeps hasMore true; fewer items, or none, sets it false.
     */
    private void loadFirstPage() {
        itemList.clear();
        List<InformationItemBean> list = dataManager.getLatestByInforId(infoBean.getInfoId(), 10);
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            lastPubTime = list.get(size - 1).getPubTime();
            firstPubTime = list.get(0).getPubTime();
            for (int i = 0; i < size; i++) {
                InformationItemBean item = list.get(i);
                item.setType(InformationConverter.toInformationType(listType));
                if (InformationConverter.removeRecalled(item)) {
                    itemList.add(0, item);
                }
            }
            sortTime = System.currentTimeMillis();
            Collections.sort(itemList, itemComparator);
            adapter.notifyDataSetChanged();
            if (size >= 10) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        } else {
            hasMore = false;
        }
        updateEmptyState();
    }

    /**
     * A banned subscription shows only the ban tip, even with items. Otherwise an empty list shows
     * the empty text, and a non-empty one scrolls to its last item.
     */
    private void updateEmptyState() {
        if (isBanned()) {
            banTipView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (itemList == null || itemList.isEmpty()) {
            banTipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            banTipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            recyclerView.scrollToPosition(itemList.size() - 1);
        }
    }

    /**
     * Appends cached items newer than firstPubTime and re-sorts. With no cursor yet, it does a
     * full first-page load instead; with no new items, nothing changes.
     */
    private void loadNewer() {

        if (TextUtils.isEmpty(firstPubTime)) {
            loadFirstPage();
            return;
        }
        List<InformationItemBean> messages = dataManager.getAfterByInforId(infoBean.getInfoId(), firstPubTime);
        if (messages == null || messages.isEmpty()) {
            return;
        }
        int size = messages.size();
        firstPubTime = messages.get(size - 1).getPubTime();

        for (int i = 0; i < size; i++) {
            InformationItemBean Item = messages.get(i);
            Item.setType(InformationConverter.toInformationType(listType));
            if (!InformationConverter.removeRecalled(Item)) {
                continue;
            }
            itemList.add(Item);
        }
        sortTime = System.currentTimeMillis();
        Collections.sort(itemList, itemComparator);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Shares the long-pressed content to the chosen targets; a null intent or an empty selection
     * does nothing.
     */
    private void handleShareResult(Intent data) {
        if (data == null) {
            return;
        }
        List selected = (List) data.getSerializableExtra("RESULT_DATA_LIST");
        if (selected == null || selected.size() <= 0) {
            return;
        }
        ShareUtil.shareArticle(this,selectedContent, infoBean, selected, infoBean.getInfoId(),
                infoBean.getName());
    }

    /**
     * Only successful results are handled, and only request code 259 from the share selector.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 259:
                handleShareResult(data);
        }
    }

    /**
     * The intent is read before the views are built, and dataManager is set before initHeader,
     * because its first load may read from the cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_subscription_detallist_layout);
        readIntent();

        dataManager = SubscriptionCache.getInstance(this);
        initViews();
        initScrollListener();
        initHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes any loading dialog and reports whether the favorite succeeded.
     */
    public void onEventMainThread(FavorFlagEvent event) {
        LoadingDialog.dismiss();
        FavoriteUtil.showFavoriteResult(this, event.success);
    }

    /**
     * Only an event whose text equals this subscription's id starts a preview request.
     */
    public void onEventMainThread(InfoStateEvent event) {
        if (TextUtils.equals(infoBean.getInfoId(), event.text)) {
            new PreviewMsgRequest(infoBean.getInfoId(), this, 0).execute();
        }
    }

    /**
     * Any page event starts a preview request for this subscription, with no id check.
     */
    public void onEventMainThread(InfoPageEvent pageEvent) {
        new PreviewMsgRequest(infoBean.getInfoId(),SubscriptionInfoListActivity.this,0).execute();

    }

    /**
     * On success, removes the item at the position saved at long press, redraws, and deletes its
     * cached copy by artist id. Either way it dismisses the loading dialog and shows a toast.
     */
    public void onEventMainThread(InfoIndexEvent indexEvent) {
        LoadingDialog.dismiss();
        int resId;
        if (indexEvent.success) {
            itemList.remove(selectedPosition);
            adapter.notifyDataSetChanged();
            dataManager.deleteByArtistId(selectedArtistId);
            resId = R.string.delete_success;
        } else {
            resId = R.string.delete_failed;
        }
        ToastUtil.show(this, getString(resId));
    }

    /**
     * A successful load appends newer cached items through loadNewer; a failure changes nothing.
     */
    public void onEventMainThread(InfoLoadEvent loadEvent) {
        if (loadEvent.success) {
            loadNewer();
        }
    }

    /**
     * Closes this screen only when the event reports refreshing.
     */
    public void onEventMainThread(InfoCategoryEvent categoryEvent) {
        if (categoryEvent.refreshing) {
            finish();
        }
    }

    /**
     * Starts a recalled-article request for this subscription, passing this activity.
     */
    public void onEventMainThread(InfoCountEvent countEvent) {
        new RecalledArticleRequest(infoBean.getInfoId(), SubscriptionInfoListActivity.this,0).execute();
    }

    /**
     * Once the recalled list arrives, finishes the pending load from the cache.
     */
    public void onEventMainThread(RecalledListEvent event) {
        finishLoading();
    }

    /**
     * Marks the subscription read in the store, then posts a selection event and a header event
     * that carries infoBean.
     */
    public void onEventMainThread(InfoReadEvent readEvent) {
        MessageStore.getInstance(this).markInformationRead(infoBean);
        EventBus.getDefault().post(new InfoSelectEvent());
        InfoHeaderEvent event = new InfoHeaderEvent();
        event.information = infoBean;
        EventBus.getDefault().post(event);
    }
}
