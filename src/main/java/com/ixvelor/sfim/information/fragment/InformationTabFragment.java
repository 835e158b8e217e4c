/*
 * Shows the user's subscriptions from the local MessageStore, sorted with pinned items first. When
 * the user has no subscriptions and has never skipped or followed, it shows a grid of recommended
 * subscriptions instead. onCreateView builds the views, loads cached subscriptions and sends
 * MySubscriptionListRequest. EventBus handlers then call refreshList, which rereads the store,
 * rewraps and sorts the rows, and lets checkRecommend pick which panel to show. Recommendations
 * arrive as InfoTopicEvent, and the follow outcome as InfoSearchEvent, which saves the chosen
 * items and posts InfoSelectEvent to reload. Swiping a row offers a share item that opens a
 * contact selector under request code 260.
 */
package com.ixvelor.sfim.information.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoSearchEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoToggleEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoTopicEvent;
import com.ixvelor.sfim.common.http.information.FollowRequest;
import com.ixvelor.sfim.common.http.information.MySubscriptionListRequest;
import com.ixvelor.sfim.common.http.information.RecommendSubscriptionRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.activity.SubscriptionInfoListActivity;
import com.ixvelor.sfim.information.adapter.InformationListAdapter;
import com.ixvelor.sfim.information.adapter.RecommendSubscriptionAdapter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemWrapper;
import com.ixvelor.sfim.notice.view.SwipeRefreshLayout;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import com.ixvelor.sfim.analytics.Analytics;
import evvirel.commons.util.DensityUtils;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.ixvelor.sfim.utils.ShareUtil;
import com.solrodor.Widget.swipemenulistview.SwipeMenuListView;
import com.solrodor.Widget.swipemenulistview.SwipeMenu;
import com.solrodor.Widget.swipemenulistview.SwipeMenuCreator;
import com.solrodor.Widget.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 资讯主页面：订阅号列表与推荐订阅
 */
public class InformationTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Pull-to-refresh container; onRefresh, onLoose and onNormal receive its callbacks because
     * initViews registers this fragment as the listener.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Refresh header view; hintText inside it is rewritten for the normal, ready and loading
     * states.
     */
    private View progressView;
    private TextView hintText;
    private View rootView;
    private LinearLayout addSubscriptionsLayout;
    private SwipeMenuListView mainListView;
    private InformationListAdapter mainAdapter;

    /**
     * Raw beans read from infoDao; wrapSubscriptions turns them into wrappedItems.
     */
    private List<InformationBean> subscriptions;
    /**
     * The list the adapter draws. Click and menu positions index into it, so it must stay in the
     * order shown, which is the sorted order.
     */
    private List<InformationItemWrapper> wrappedItems;
    /**
     * Assigned in loadSubscriptions. refreshList reads it, so refreshList must run only after
     * loadSubscriptions.
     */
    private MessageStore infoDao;
    /**
     * Account id from onCreate, used as the prefix of the preference key userId + "first" that
     * marks recommendations as done for this user.
     */
    private String userId;

    private RelativeLayout subscriptionLayout;
    private RelativeLayout recommendLayout;
    private TeamInfoGridView recommendGrid;
    private TextView skipText;
    private TextView concernText;
    private RecommendSubscriptionAdapter recommendAdapter;
    /**
     * Shared with recommendAdapter; follow flags are toggled on these beans in place.
     */
    private List<InformationBean> recommendList;

    /**
     * 用戶點擊的項目位置
     */
    private int clickedPosition;

    /**
     * 滑動菜單生成工廠
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        // View types 0 and 1 both get the same single share item; any other view type gets an
        // empty menu.
        @Override
        public void create(SwipeMenu menu) {
            switch (menu.getViewType()) {
                case 0: {
                    buildShareMenu(menu);
                    break;
                }
                case 1: {
                    buildShareMenu(menu);
                    break;
                }
            }
        }
    };

    /**
     * 滑動菜單事件侦听器
     */
    private SwipeMenuListView.OnMenuItemClickListener menuClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        // The index is ignored because buildShareMenu adds only one item. The position is kept so
        // handleShareResult can find the row again after the selector returns.
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            clickedPosition = position;
            InformationBean subscription = (InformationBean) wrappedItems.get(position).getItem();
            switch (menu.getViewType()) {
                case 0: {
                    shareSubscription(subscription);
                    break;
                }
                case 1: {
                    shareSubscription(subscription);
                    break;
                }
            }
        }
    };

    /**
     * listview点击事件侦听器
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the subscription's article list with source "3" and marks it read in the
            // store. refreshList then rereads the store so the row's read state is redrawn.
            InformationBean subscription = (InformationBean) wrappedItems.get(position).getItem();
            SubscriptionInfoListActivity.start(getActivity(), subscription, "3");

            Analytics.onEvent(getActivity(), "subscription-number-content-detail", "");

            MessageStore.getInstance(getActivity()).markInformationRead(subscription);
            refreshList();

            InformationTracker.trackView(subscription, "zxzxtab_dyh");
        }
    };

    /**
     * 滑动事件统计
     */
    private SwipeMenuListView.OnSwipeListener onSwipe = new SwipeMenuListView.OnSwipeListener() {
        @Override
        public void onSwipeStart(int position) {

        }

        @Override
        public void onSwipeEnd(int position) {
            // Counts a swipe only when it ended on a real row, meaning a non-negative position.
            if (position > -1) {
                Analytics.onEvent(getActivity(), "subscription-number-sideslip", "");
            }
        }
    };

    /**
     * True between onResume and onPause; the InfoSearchEvent handler ignores events while it is
     * false.
     */
    private boolean resumed = false;

    /**
     * 将 List 格式的 id 转为 String 格式的 id，以 "," 分隔
     */
    private String joinIds(List<String> ids) {
        // Appends each id with a trailing comma, then drops the last comma. For example,
        // ["12","34"] becomes "12,34,", then "12,34". An empty list stays "".
        String idStr = "";
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            idStr += id + ",";
        }

        if (idStr.length() > 0) {
            idStr = idStr.substring(0, idStr.length() - 1);
        }
        return idStr;
    }

    /**
     * 数据初始化方法
     */
    private void initViews() {
        // Must run before loadSubscriptions, which adds into the subscriptions list created here.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        progressView = rootView.findViewById(R.id.information_progessbar);
        hintText = (TextView) progressView.findViewById(R.id.hintTv);

        subscriptionLayout = (RelativeLayout) rootView.findViewById(R.id.subscription_list);

        addSubscriptionsLayout = (LinearLayout) rootView.findViewById(R.id.information_add_subscriptions);
        // Kept hidden, and its click handler does nothing.
        addSubscriptionsLayout.setVisibility(View.GONE);
        addSubscriptionsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mainListView = (SwipeMenuListView) rootView.findViewById(R.id.information_main_list);
        mainListView.setMenuCreator(menuCreator);

        subscriptions = new ArrayList<>();
        wrappedItems = new ArrayList<>();
        // The adapter holds this exact list object. refreshList clears and refills it rather than
        // replacing it, so the adapter keeps seeing the data.
        mainAdapter = new InformationListAdapter(getActivity(), wrappedItems,
                InformationListAdapter.InformationType.SUBSCRIPTIONS);
        mainListView.setAdapter(mainAdapter);
        mainListView.setOnMenuItemClickListener(menuClickListener);
        mainListView.setOnItemClickListener(listener);
        mainListView.setOnSwipeListener(onSwipe);

        // 推荐订阅
        recommendLayout = (RelativeLayout) rootView.findViewById(R.id.recommend_subscription);
        recommendGrid = (TeamInfoGridView) rootView.findViewById(R.id.subscribes_grid);
        skipText = (TextView) rootView.findViewById(R.id.skipTv);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping hides the recommendations and stores "1" under the user's key. From
                // then on checkRecommend finds a non-empty flag and no longer asks for
                // recommendations.
                recommendLayout.setVisibility(View.GONE);
                subscriptionLayout.setVisibility(View.VISIBLE);
                PreferenceUtil.putString(getActivity(), "subscriptionrecommend", userId + "first", "1");
            }
        });
        concernText = (TextView) rootView.findViewById(R.id.concernTv);
        concernText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the ids of recommendations toggled on. With none, it only shows a hint.
                // Otherwise it shows a loading dialog, sends the ids as one comma-joined string,
                // and writes the done flag right away, without waiting for the reply.
                List<String> list = getFollowedIds();
                if (list == null || list.isEmpty()) {
                    ToastUtil.show(getActivity(), getString(R.string.select_subscribe_tip));
                    return;
                }
                LoadingDialog.show(getActivity(), getString(R.string.loading));
                new FollowRequest(joinIds(list)).execute();
                PreferenceUtil.putString(getActivity(), "subscriptionrecommend", userId + "first", "1");
            }
        });
        recommendList = new ArrayList<>();
        RecommendSubscriptionAdapter.OnSubscribeClickListener subscribeClickListener = new RecommendSubscriptionAdapter.OnSubscribeClickListener() {

            @Override
            public void onSubscribeClick(int position) {
                // Flips the follow flag on the shared bean and redraws the grid; getFollowedIds
                // later reads these flags.
                if (recommendList.get(position).isFollowed()) {
                    recommendList.get(position).setFollowed(false);
                } else {
                    recommendList.get(position).setFollowed(true);
                }

                recommendAdapter.notifyDataSetChanged();
            }
        };
        recommendAdapter = new RecommendSubscriptionAdapter(getActivity(), recommendList, subscribeClickListener);
        recommendGrid.setAdapter(recommendAdapter);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 分享返回数据
     */
    private void handleShareResult(Intent data) {
        // Nothing is shared when the selector returned no data.
        if (data == null) return;

        // The cast is unchecked; the selector is expected to return a list of SelectorBean.
        List<SelectorBean> accounts = (List<SelectorBean>) data.getSerializableExtra("RESULT_DATA_LIST");
        // The accounts picked in the selector receive the bean at clickedPosition in wrappedItems
        // as it stands when the result arrives.
        if (accounts != null
                && !accounts.isEmpty()) {
            ShareUtil.shareInformation(getActivity(),
                    (InformationBean) wrappedItems.get(clickedPosition).getItem(), accounts);
        }
    }

    /**
     * 分享
     */
    private void shareSubscription(InformationBean subscription) {
        // Request code 260 is the one onActivityResult checks before calling handleShareResult.
        ContactFrameActivity.startSelector(this, 260, getString(R.string.share_to), 4, true, true);
    }

    /**
     * 构造按钮
     */
    private void buildShareMenu(SwipeMenu menu) {
        SwipeMenuItem shareItem = new SwipeMenuItem(getActivity());
        shareItem.setBackground(new ColorDrawable(getResources().getColor(R.color.gray_fd545b)));
        // The width of 65 dp is converted to pixels for the current screen density.
        shareItem.setWidth(DensityUtils.dip2px(getActivity(), 65.0F));
        shareItem.setTitle(getActivity().getString(R.string.share));
        shareItem.setTitleSize(18);
        shareItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(shareItem);
    }

    /**
     * 获取数据
     */
    private void loadSubscriptions() {
        // Fills subscriptions from the cache and sends a network request, but does not fill
        // wrappedItems. The list stays empty until refreshList runs.
        infoDao = MessageStore.getInstance(getActivity());
        subscriptions.addAll(infoDao.getInformationsByType(InformationBean.InformationType.SUBSCRIPTION));
        new MySubscriptionListRequest().execute();
    }

    private void checkRecommend() {
        // Recommendations are requested only when the store has no subscriptions and the user's
        // flag is empty. A new user with 0 subscriptions therefore triggers a request whose reply
        // is handled as InfoTopicEvent. Any other case shows the subscription list.
        String flag = PreferenceUtil.getString(getActivity(), "subscriptionrecommend", userId + "first");
        if (subscriptions.size() == 0 && TextUtils.isEmpty(flag)) {
            new RecommendSubscriptionRequest(AccountManager.getAccount(), 2).execute();
        } else {
            subscriptionLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.GONE);
            mainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the followed recommendation beans in grid order, or an empty list, never null;
     * InfoSearchEvent saves these.
     */
    private List<InformationBean> getFollowedInfos() {
        List<InformationBean> ids = new ArrayList<>();
        if (recommendList == null || recommendList.isEmpty())
            return ids;
        for (int i = 0; i < recommendList.size(); i++) {
            if (recommendList.get(i).isFollowed()) {
                ids.add(recommendList.get(i));
            }
        }
        return ids;
    }

    /**
     * Same selection as getFollowedInfos, but returns only the info ids, for the follow request.
     */
    private List<String> getFollowedIds() {
        List<String> ids = new ArrayList<>();
        if (recommendList == null || recommendList.isEmpty())
            return ids;
        for (int i = 0; i < recommendList.size(); i++) {
            if (recommendList.get(i).isFollowed()) {
                ids.add(recommendList.get(i).getInfoId());
            }
        }
        return ids;
    }

    private void refreshList() {
        // Both lists are cleared before refilling, so rows removed from the store disappear too.
        subscriptions.clear();
        subscriptions.addAll(infoDao.getInformationsByType(InformationBean.InformationType.SUBSCRIPTION));

        wrappedItems.clear();
        wrappedItems.addAll(wrapSubscriptions());
        // Sorting happens after wrapping, so positions reported by the list match the sorted
        // order.
        Collections.sort(wrappedItems, ORDER_COMPARATOR);

        mainAdapter.notifyDataSetChanged();
        // Runs last, so the panel choice reflects the store contents that were just reread.
        checkRecommend();
    }

    private List<InformationItemWrapper> wrapSubscriptions() {
        List<InformationItemWrapper> items = new ArrayList<>();
        if (subscriptions != null
                && !subscriptions.isEmpty()) {
            for (int i = 0, len = subscriptions.size(); i < len; i++) {
                InformationItemWrapper wrapper = new InformationItemWrapper();
                wrapper.setItem(subscriptions.get(i));
                items.add(wrapper);
            }
        }

        return items;
    }

    private static Comparator<InformationItemWrapper> ORDER_COMPARATOR = new Comparator<InformationItemWrapper>() {
        @Override
        public int compare(InformationItemWrapper lhs, InformationItemWrapper rhs) {
            // True when exactly one side is pinned, and the pinned one sorts first. For example,
            // pinned A against unpinned C gives -1 for A.
            if (lhs.isTop() ^ rhs.isTop()) {
                // 如果两个有一个不是置顶的
                return lhs.isTop() ? -1 : 1;
            }

            // Two pinned items are ordered by newest pin first: topTime 200 comes before 100. Two
            // unpinned items are ordered by newest publish time first.
            if (lhs.isTop() && rhs.isTop()) {
                if (lhs.getTopTime() - rhs.getTopTime() == 0) {
                    return 0;
                }
                return lhs.getTopTime() - rhs.getTopTime() > 0 ? -1 : 1;
            } else {
                if (lhs.getPublishTime() - rhs.getPublishTime() == 0) {
                    return 0;
                }
                return lhs.getPublishTime() - rhs.getPublishTime() > 0 ? -1 : 1;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the reply from the contact selector that shareSubscription launched.
        if (requestCode == 260) {
            handleShareResult(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so the event handlers can run while the
        // fragment is paused.
        EventBus.getDefault().register(this);
        userId = AccountManager.getAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before loadSubscriptions, which fills the list initViews creates.
        rootView = inflater.inflate(R.layout.information_tab_layout, null);

        initViews();

        loadSubscriptions();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(InfoSelectEvent event) {
        // Posted by the InfoSearchEvent handler after a follow, and reloads the list from the
        // store.
        refreshList();
    }

    /**
     * Set by onRefresh; tells the InfoToggleEvent handler to stop the pull-to-refresh spinner.
     */
    private boolean refreshing = false;

    public void onEventMainThread(InfoSearchEvent event) {
        if (!resumed) {
            return;
        }

        // Closes any LoadingDialog still showing, such as the one the follow button opens.
        LoadingDialog.dismiss();
        if (event.success) {
            recommendLayout.setVisibility(View.GONE);
            subscriptionLayout.setVisibility(View.VISIBLE);

            // On success, the followed recommendations are saved locally before InfoSelectEvent is
            // posted, so the reload that follows finds them in the store.
            List<InformationBean> beans = getFollowedInfos();
            if (beans != null && !beans.isEmpty()) {
                infoDao.saveInformations(beans);
            }
            recommendList.clear();
            // The toast is shown only while the host activity is still alive.
            if (ActivityChecker.isActivityAlive(getActivity())) {
                ToastUtil.show(getActivity(), getString(R.string.concern_complete));
            }

            InfoSelectEvent selectEvent = new InfoSelectEvent();
            EventBus.getDefault().post(selectEvent);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.request_failure));
        }
    }

    public void onEventMainThread(InfoToggleEvent event) {
        // Stops the spinner only when a pull refresh started it; the list is reread either way.
        if (refreshing) {
            refreshLayout.setRefreshing(false);
            refreshLayout.stopRefresh();
        }
        refreshList();
    }

    public void onEventMainThread(InfoTopicEvent event) {
        // A failed reply, or one arriving after the activity died, leaves both panels as they are.
        // An empty recommendation list falls back to the subscription list.
        if (event.success && ActivityChecker.isActivityAlive(getActivity())) {
            if(event.items != null && !event.items.isEmpty()) {
                recommendList.clear();
                recommendList.addAll(event.items);
                recommendAdapter.notifyDataSetChanged();
                subscriptionLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.VISIBLE);
            } else {
                recommendLayout.setVisibility(View.GONE);
                subscriptionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoose() {
        // The header is pulled far enough that releasing it will refresh.
        hintText.setText(getResources().getString(R.string.fresh_header_hint_ready));
    }

    @Override
    public void onNormal() {
        hintText.setText(getResources().getString(R.string.fresh_header_hint_normal));
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        hintText.setText(getResources().getString(R.string.fresh_header_hint_loading));
        // Only sends the request; the spinner stops in the InfoToggleEvent handler.
        new MySubscriptionListRequest().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}
