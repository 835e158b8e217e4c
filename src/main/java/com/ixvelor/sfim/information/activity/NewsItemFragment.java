/*
 * Shows one subscription's articles for one channel position in a paged RecyclerView filled from
 * SubscriptionCache, with pull-to-refresh, load-more on scroll, and a long-press menu for share,
 * favourite and preview delete. A refresh or the first display sends SourceSyncRequest. Replies
 * arrive as EventBus events, and each handler acts only when the event's number equals
 * channelPosition. InfoPageEvent sends PreviewMsgRequest, InfoCountEvent sends
 * RecalledArticleRequest, and RecalledListEvent calls finishLoading, which reads the cache. The
 * refreshing, loadingMore and hasMore flags keep loads from overlapping. firstLoad decides whether
 * finishLoading rebuilds the first page or appends the next one, and lastPubTime is the paging
 * cursor.
 */
package com.ixvelor.sfim.information.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.information.InfoCountEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoIndexEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoPageEvent;
import com.ixvelor.sfim.common.eventbus.information.RecalledListEvent;
import com.ixvelor.sfim.common.http.information.DeletePreviewRequest;
import com.ixvelor.sfim.common.http.information.PreviewMsgRequest;
import com.ixvelor.sfim.common.http.information.RecalledArticleRequest;
import com.ixvelor.sfim.common.http.information.SourceSyncRequest;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.information.adapter.InformationSectionAdapter;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.ixvelor.sfim.utils.ShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class NewsItemFragment extends Fragment implements InformationSectionAdapter.LongClickListener {
    private SwipeRefreshLayout refreshLayout;
    private TextView bannedTip;
    private TextView emptyView;

    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Row chosen by the last long press. The InfoIndexEvent handler removes this index after a
     * successful delete.
     */
    private int clickedPosition;

    private InformationSectionAdapter itemAdapter;
    /**
     * Despite its name, this is the article cache that both page loads and the delete read or
     * write.
     */
    private SubscriptionCache imageLoader;
    private List<InformationItemBean> itemList;

    private InformationBean infoBean;
    /**
     * Read from the arguments, 0 if absent. It is compared with event.page, event.index and
     * event.count to pick out this fragment's events.
     */
    private int channelPosition;
    private LinearLayout footView;
    private View rootView;

    // 每页加载条数
    private final int PAGE_SIZE = 10;
    // 是否还有更多
    private boolean hasMore = true;
    private boolean firstLoad = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * pubTime of the oldest fetched row of the last page. loadNextPage asks the cache for rows
     * before it.
     */
    private String lastPubTime;

    // 长按选中的条目信息
    private InformationItemContentBean currentContent;
    /**
     * Article id of the long-pressed row, used to delete it from the cache once deletion succeeds.
     */
    private String artistId;

    /**
     * Static, so every instance shares it. It is set just before each sort and read by the
     * comparator below.
     */
    private static long sortTime;

    /**
     * Rows whose top end time is still in the future sort ahead of all others. Within each group,
     * newer pubTime comes first. An empty top end time counts as 0, meaning not pinned. Equal
     * pubTimes compare as 0. pubTime must be a numeric string, or parseLong throws.
     */
    private static Comparator<InformationItemBean> timeComparator = new Comparator<InformationItemBean>() {
        @Override
        public int compare(InformationItemBean lhs, InformationItemBean rhs) {
            long lth = 0;
            long rth = 0;

            if (!TextUtils.isEmpty(lhs.getTopEndTime())) {
                lth = Long.parseLong(lhs.getTopEndTime());
            }

            if (!TextUtils.isEmpty(rhs.getTopEndTime())) {
                rth = Long.parseLong(rhs.getTopEndTime());
            }

            long lPubTime = Long.parseLong(lhs.getPubTime());
            long rPubTime = Long.parseLong(rhs.getPubTime());

            // The current time is taken once before each sort, so every comparison in that sort
            // sees the same pin state.
            if (lth > sortTime && rth <= sortTime) {
                return -1;
            }

            if (rth > sortTime && lth <= sortTime) {
                return 1;
            }

            // Example with sortTime 1000: a row with top end 2000 and pubTime 5 sorts before a row
            // with no top end and pubTime 900. Two unpinned rows with pubTimes 900 and 5 order 900
            // first.
            return lPubTime > rPubTime ? -1 : (lPubTime < rPubTime ? 1 : 0);
        }
    };

    //是否被禁用
    private boolean isBanned() {
        // A missing bean counts as not banned.
        return (infoBean != null) && (infoBean.getmType() == InformationBean.MarkType.BAN);
    }

    /**
     * Clears both loading flags and the spinner, then reads the cache, on the page chosen by
     * firstLoad. It is reached both from RecalledListEvent and directly for load-more.
     */
    private void finishLoading() {
        if (loadingMore) {
            loadingMore = false;
            footView.setVisibility(View.GONE);
        }

        if (refreshing) {
            refreshing = false;
        }

        refreshLayout.setRefreshing(false);
        loadData();
    }

    //获取参数列表
    private void readArguments() {
        // Assumes arguments are set. A missing key leaves channelPosition at 0 or infoBean at
        // null, and startInitialLoad needs infoBean.
        Bundle arguments = getArguments();
        if (arguments.containsKey("channel_position")) {
            channelPosition = arguments.getInt("channel_position", 0);
        }
        if (arguments.containsKey("bean")) {
            infoBean = (InformationBean) arguments.getSerializable("bean");
        }
    }

    /**
     * Receives the contacts picked in the selector opened from the share action. It shares the
     * content captured at the long press, and does nothing for an empty or missing result.
     */
    private void handleShareResult(Intent data) {
        if (data == null) {
            return;
        }
        List contacts = (List) data.getSerializableExtra("RESULT_DATA_LIST");
        if (contacts != null && contacts.size() > 0) {
            ShareUtil.shareArticle(getActivity(), currentContent, infoBean, contacts, infoBean.getInfoId(), infoBean.getName());
        }
    }

    /**
     * firstLoad is set before either path, so the later finishLoading knows which page to build. A
     * top request only sends the sync and returns, and the cache is read once RecalledListEvent
     * arrives. A load-more reads the cache immediately.
     */
    private void requestData(boolean fromTop) {
        firstLoad = fromTop;
        if (fromTop) {
            new SourceSyncRequest(infoBean.getInfoId(), getActivity(),
                    channelPosition).execute();
            return;
        }

        finishLoading();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.subscription_swipeRefresh);
        bannedTip = (TextView) rootView.findViewById(R.id.information_ban_tip);
        emptyView = (TextView) rootView.findViewById(R.id.content_empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.subscription_recycler);

        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark);

        footView = (LinearLayout) rootView.findViewById(R.id.item_foot);
        footView.setVisibility(View.GONE);

        layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // itemList must already exist here; onCreateView creates it before calling initViews.
        itemAdapter = new InformationSectionAdapter(getContext(), itemList);
        itemAdapter.setLongClickListener(this);

        recyclerView.setAdapter(itemAdapter);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while another refresh or load-more is running is ignored. In that case
                // the spinner is left to whichever load finishes.
                if (!refreshing && !loadingMore) {
                    refreshing = true;
                    itemAdapter.onRefresh();
                    refreshLayout.setRefreshing(true);
                    requestData(true);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (refreshing || loadingMore || !hasMore) {
                    return;
                }

                // RecyclerView不能滑动且向下滑动
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && dy > 0) {
                    // Set before the delayed post, so further scroll events during the one-second
                    // wait pass the guard above and do not queue extra pages.
                    loadingMore = true;
                    footView.setVisibility(View.VISIBLE);

                    Handler delayedHandler = DelayedHandlerHelper.
                            getHandler(getActivity());
                    // The one-second delay keeps the footer visible before the cache read. The
                    // page is skipped if the fragment has been destroyed by then.
                    delayedHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (itemList == null) {
                                return;
                            }
                            requestData(false);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Runs the first load from a post on refreshLayout so the spinner is set after the view is
     * attached. It assumes infoBean was provided, since its name fills the empty-state greeting.
     */
    private void startInitialLoad() {
        emptyView.setText(String.format(getString(R.string.follow_greet), infoBean.getName()));
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestData(true);
            }
        });
    }

    private void loadData() {
        if (firstLoad) {
            loadFirstPage();
        } else {
            loadNextPage();
        }
    }

    /**
     * Rebuilds the list from the newest PAGE_SIZE cached rows. Only rows for which
     * InformationConverter.removeRecalled returns true are kept. Example: 10 rows fetched and 2
     * rejected shows 8 rows, but hasMore stays true because the check below counts the 10 fetched.
     */
    private void loadFirstPage() {
        itemList.clear();
        List<InformationItemBean> datas = imageLoader
                .getLatestByInforId(infoBean.getInfoId(), PAGE_SIZE);
        if (datas != null && !datas.isEmpty()) {
            int cntPerLoad = datas.size();
            for (int i = 0; i < cntPerLoad; i++) {
                InformationItemBean item = datas.get(i);
                if (InformationConverter.removeRecalled(item))
                    itemList.add(item);
            }

            sortTime = System.currentTimeMillis();
            Collections.sort(itemList, timeComparator);
            itemAdapter.notifyDataSetChanged();

            // The cursor is the pubTime of the last fetched row, recalled ones included, which is
            // the oldest because the cache returns rows newest first.
            lastPubTime = datas.get(cntPerLoad - 1).getPubTime();
            footView.setVisibility(View.GONE);

            // A short page means the cache is exhausted. With 7 rows fetched, hasMore becomes
            // false and the adapter shows its load-finished layout.
            if (cntPerLoad < PAGE_SIZE) {
                hasMore = false;
                itemAdapter.onPositionChanged(R.layout.article_load_finish);
            } else {
                hasMore = true;
            }
        } else {
            // An empty cache stops paging without the finish layout. updateEmptyState then shows
            // the empty view instead.
            hasMore = false;
        }
        updateEmptyState();

        refreshLayout.setRefreshing(false);
    }

    /**
     * Appends up to PAGE_SIZE rows older than lastPubTime and re-sorts the whole list, so pinned
     * rows stay on top. A non-empty short page leaves hasMore true, and the next scroll gets an
     * empty result and ends paging. A missing cursor ends paging at once.
     */
    private void loadNextPage() {
        if (!TextUtils.isEmpty(lastPubTime)) {
            List<InformationItemBean> datas = imageLoader.
                    getBeforeByInforId(infoBean.getInfoId(), lastPubTime, PAGE_SIZE);

            if (datas != null && !datas.isEmpty()) {
                int cntPerLoad = datas.size();
                for (int i = 0; i < cntPerLoad; i++) {
                    InformationItemBean item = datas.get(i);
                    if (InformationConverter.removeRecalled(item))
                        itemList.add(item);
                }

                sortTime = System.currentTimeMillis();
                Collections.sort(itemList, timeComparator);
                itemAdapter.notifyDataSetChanged();

                lastPubTime = datas.get(cntPerLoad - 1).getPubTime();
                return;
            }
        }

        hasMore = false;
        itemAdapter.onPositionChanged(R.layout.article_load_finish);
    }

    /**
     * A banned subscription shows only the ban tip, even when articles exist. Otherwise the empty
     * view appears only when the list is null or empty.
     */
    private void updateEmptyState() {
        if (isBanned()) {
            bannedTip.setVisibility(View.VISIBLE);
        } else {
            if (itemList == null || itemList.isEmpty()) {
                bannedTip.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            } else {
                bannedTip.setVisibility(View.GONE);
            }
        }

        emptyView.setVisibility(View.GONE);
    }

    //长按弹出的对话框
    @Override
    public void onItemLongClick(int position) {
        if (position < 0 || position >= itemList.size()) {
            return;
        }

        final InformationItemBean item = itemList.get(position);
        // Only the first content of the row is used by share, favourite and delete. It is marked
        // shareable before any action runs.
        currentContent = item.getList().get(0);
        clickedPosition = position;
        artistId = item.getArtistid();

        //canshared 的属性设置
        currentContent.setCanShared("Y");

        //弹出对话框
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.addItem(getString(R.string.share), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                // Request code 259 is the one onActivityResult routes to handleShareResult.
                ContactFrameActivity.
                        startSelector(NewsItemFragment.this, 259, getString(R.string.share_to),
                                4, true, true);

                InformationTracker.trackZxzxShare(infoBean, currentContent, "article_list_share");
            }
        });

        dialog.addItem(getString(R.string.collect), new ActionDialog.ActionCallback() {

            @Override
            public void onClick() {
                FavoriteUtil.favoriteArticle(getActivity(), currentContent, infoBean);
                InformationTracker.trackArticleClt(infoBean, currentContent, "article_list_clt");

            }
        });

        // Delete is offered only for preview content. The loading dialog shown on tap is dismissed
        // in the InfoIndexEvent handler for this channel.
        if (item.getList().get(0).isPreview()) {
            dialog.addItem(getString(R.string.del), new ActionDialog.ActionCallback() {

                @Override
                public void onClick() {
                    LoadingDialog.show(getActivity(), getString(R.string.loading), false);
                    new DeletePreviewRequest(infoBean.getInfoId(), item.getArtistid(), true, channelPosition).execute();
                    InformationTracker.trackDelYl(infoBean);
                }
            });
        }


        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector or any other non-OK result is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 259: {
                handleShareResult(data);
                break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is cached on the instance, so registration, argument reading and the first load
        // run once, even if the view is requested again.
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        if (rootView == null) {
            // 注册事件
            EventBus.getDefault().register(this);

            imageLoader = SubscriptionCache.getInstance(getContext());

            rootView = inflater.inflate(R.layout.fragment_item, container, false);

            readArguments();
            initViews();
            setListeners();
            startInitialLoad();
        }

        // 缓存的rootView需要从container中移除
        if (container != null) {
            container.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // itemList is set to null here so that a load-more runnable still pending after
        // destruction sees null and skips its page.
        if (itemList != null) {
            itemList.clear();
            itemList = null;
        }

        super.onDestroy();

        // 注销事件
        EventBus.getDefault().unregister(this);
    }

    /////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////
    ///////////////////  onEventMainThread ////////////////////////
    /////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////

    public void onEventMainThread(InfoPageEvent event) {
        if (channelPosition == event.page) {
            new PreviewMsgRequest(infoBean.getInfoId(), getActivity(), channelPosition).execute();

        }
    }

    public void onEventMainThread(InfoIndexEvent event) {
        if (event.index == channelPosition) {
            LoadingDialog.dismiss();
            FragmentActivity activity = getActivity();
            if (event.success) {
                // Removes the long-pressed row, hands the whole remaining list to the adapter, and
                // only then deletes the article from the cache by artistId.
                itemList.remove(clickedPosition);

                itemAdapter.appendItems(itemList);
                itemAdapter.notifyDataSetChanged();

                //删除文章
                imageLoader.deleteByArtistId(artistId);
                ToastUtil.show(activity,
                        getString(R.string.delete_success));
            } else {
                ToastUtil.show(activity,
                        getString(R.string.delete_failed));
            }
        }
    }

    public void onEventMainThread(InfoCountEvent event) {
        // Here the event's count field carries the channel index that is matched against this
        // fragment.
        if (channelPosition == event.count) {
            new RecalledArticleRequest(infoBean.getInfoId(), getActivity(), channelPosition).execute();
        }
    }

    public void onEventMainThread(RecalledListEvent event) {
        if (channelPosition == event.page) {
            finishLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume==", "onResume===>" + channelPosition);
    }
}
