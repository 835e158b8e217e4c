/*
 * Lists the articles found for one tag and loads them page by page. start() passes tagId, account
 * and tagName as extras. onCreate reads them, builds the list and queues the first
 * LabelSearchRequest; its reply arrives as an InfoListEvent that appends a page and advances
 * cursor. When scrolling stops with the last item on screen, the next page is requested one second
 * later. A long press opens a dialog to share or collect the pressed article; sharing goes through
 * a contact selector whose result returns under request code 259 and uses the article saved at the
 * press.
 */
package com.ixvelor.sfim.information.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoListEvent;
import com.ixvelor.sfim.common.http.information.LabelSearchRequest;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.information.adapter.InformationSectionAdapter;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.ixvelor.sfim.utils.ShareUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InformationConvergeActivity extends TActionBarActivity implements InformationSectionAdapter.LongClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private InformationSectionAdapter adapter;
    /**
     * itemBeans and informationBeans are parallel lists filled by the same event. A long press
     * reads index i from both, so they must grow in step.
     */
    private List<InformationItemBean> itemBeans = null;
    private List<InformationBean> informationBeans = null;
    private String tagId;
    private String account;
    /**
     * Paging cursor sent with each request. It starts at "-1" and is replaced by the text of every
     * non-empty page's event.
     */
    private String cursor = "-1";
    /**
     * True from the moment a request is sent until its InfoListEvent arrives or the activity
     * pauses; while set, further load attempts return at once.
     */
    private boolean loading;
    private TextView emptyView;
    /**
     * Updated on every scroll so the idle check can tell whether the end of the list is on screen.
     */
    private int lastVisiblePosition;
    private LinearLayout footView;
    private String tagName;
    private int selectedPosition;
    private String artistId; //文章作者id
    private InformationBean informationBean;//当前选中的条目
    private InformationItemContentBean contentBean;//当前选中的二级目录
    /**
     * Runs the one-second delayed page loads on the main thread.
     */
    private Handler handler = new Handler();

    private void readIntentExtras() {
        tagId = getIntent().getStringExtra("tagId");
        account = getIntent().getStringExtra("account");
        tagName = getIntent().getStringExtra("tagName");
    }

    public static void start(Context context, String tagId, String account, String tagName) {
        Intent intent = new Intent();
        intent.putExtra("tagId", tagId);
        intent.putExtra("account", account);
        intent.putExtra("tagName", tagName);
        intent.setClass(context, InformationConvergeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shares to the chosen users; an empty or missing list does nothing, and so does a result
     * that arrives after recreation, before a long press has set informationBean again.
     */
    private void handleResultList(Intent data) {
        if (null == data || null == informationBean) return;
        List userList = (List) data.getSerializableExtra("RESULT_DATA_LIST");
        if (null != userList) {
            if (userList.size() <= 0) {
                return;
            }
            // contentBean and informationBean are the ones saved by the long press that opened the
            // selector.
            ShareUtil.shareArticle(this, contentBean, informationBean, userList, informationBean.getInfoId(), informationBean.getName());
        }
    }

    private void initViews() {
        setTitle(tagName);
        emptyView = (TextView) findViewById(R.id.subscription_empty_view);
        adapter = new InformationSectionAdapter(this, itemBeans);
        adapter.setLocalMode(true);
        adapter.setLongClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.subscription_swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.subscription_recycler);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark);
        // Pull-to-refresh only stops the spinner and reloads nothing; new pages come only from
        // scrolling.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });
        footView = (LinearLayout) findViewById(R.id.item_foot);
        // The foot view is hidden here and never shown by this class.
        footView.setVisibility(View.GONE);
        final LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only an idle list whose last visible row is the last item triggers a load: with
                // 20 items and lastVisiblePosition 19, 19 + 1 >= 20 holds. Several idle events can
                // each post a delayed load, but the loading flag lets only one send while a reply
                // is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 >= linearLayoutManager.getItemCount()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPage();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Skips the call while a request is still waiting for its InfoListEvent, so the same cursor is
     * not requested twice.
     */
    private void loadNextPage() {
        if (loading) return;
        loading = true;
        adapter.onRefresh();
        // The reply is delivered as an InfoListEvent to onEventMainThread, which clears loading.
        new LabelSearchRequest(account, tagId, cursor, tagName).execute();
    }

    @Override
    public void onItemLongClick(int position) {
        // Positions outside the loaded list are ignored; the same index is then used to read
        // informationBeans.
        if (position >= 0 && position < itemBeans.size()) {
            final InformationItemBean comItem = itemBeans.get(position);
            // Only the first content entry of the pressed item is shared or collected.
            contentBean = comItem.getList().get(0);
            selectedPosition = position;
            artistId = comItem.getArtistid();
            informationBean = informationBeans.get(position);
            ActionDialog dlg = new ActionDialog(this);
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(true);
            // The share action appears only when the content's canShared value is exactly "Y";
            // collect is always offered.
            if (TextUtils.equals(contentBean.getCanShared(), "Y")) {
                dlg.addItem(getString(R.string.share), new ActionDialog.ActionCallback() {
                    @Override
                    public void onClick() {
                        // Request code 259 routes the selector's result through onActivityResult
                        // to handleResultList.
                        ContactFrameActivity.startSelector(InformationConvergeActivity.this, 259, getString(R.string.share_to), 4, true, true);
                    }
                });
            }
            dlg.addItem(getString(R.string.collect), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    // The outcome comes back as a FavorFlagEvent, handled below.
                    FavoriteUtil.favoriteArticle(InformationConvergeActivity.this, contentBean, informationBean);
                }
            });
            dlg.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed selections are ignored.
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case 259:
                handleResultList(data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_converge);
        // The lists must exist before initViews hands itemBeans to the adapter.
        if (itemBeans == null) {
            itemBeans = new ArrayList<InformationItemBean>();
        }
        if (informationBeans == null) {
            informationBeans = new ArrayList<InformationBean>();
        }
        // Extras are read before initViews, which uses tagName as the title.
        readIntentExtras();
        // initViews must run before the post below, which uses refreshLayout. Posting defers the
        // first request until after onResume has registered this activity to receive its
        // InfoListEvent.
        initViews();
        //最初加载一页数据
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadNextPage();
            }
        });
    }

    /**
     * Dismisses any loading dialog and reports the favorite outcome carried by the event.
     */
    public void onEventMainThread(FavorFlagEvent event) {
        LoadingDialog.dismiss();
        FavoriteUtil.showFavoriteResult(this, event.success);
    }

    public void onEventMainThread(InfoListEvent event) {
        // This runs for every reply, including failed ones, so a later scroll can request again.
        loading = false;
        refreshLayout.setRefreshing(false);
        if (event.success) {
            // A non-empty page advances cursor and appends items and articles together. An empty
            // page keeps the cursor and passes the load-finished layout to the adapter, so a later
            // scroll to the end asks for the same cursor again.
            if (!(event.items == null || event.items.isEmpty())) {
                this.cursor = event.text;
                itemBeans.addAll(event.items);
                informationBeans.addAll(event.articles);
                adapter.notifyDataSetChanged();
            } else {
                adapter.onPositionChanged(R.layout.article_load_finish);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Events arrive only between onResume and onPause, so a reply posted while paused is not
        // delivered. loading is cleared here so a later scroll can request again.
        EventBus.getDefault().unregister(this);
        loading = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
