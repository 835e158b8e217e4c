/*
 * Lists group information entries stored locally under the GROUPACCOUNT type and keeps them fresh
 * with pull-to-refresh. onCreate binds the views, then creates the list and adapter, then attaches
 * listeners before loading, since each step uses fields set by the one before. Loading reads from
 * MessageStore while a MyAccountListRequest is fired alongside. The request's outcome arrives as
 * an InfoCategoryEvent, which stops the refresh indicator and reloads from the store. Clicking an
 * entry opens it, marks it read locally and in the store, posts an InfoHeaderEvent and records a
 * tracking event.
 */
package com.ixvelor.sfim.information.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.information.InfoCategoryEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoHeaderEvent;
import com.ixvelor.sfim.common.http.information.MyAccountListRequest;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.adapter.InformationListAdapter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemWrapper;
import com.ixvelor.sfim.notice.view.SwipeRefreshLayout;
import com.solrodor.Widget.swipemenulistview.SwipeMenuListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示集团资讯（不同与自己关注的信息，该信息为系统默认）
 * <p/>
 * 分为集团服务号，新闻中心；
 */
public class GroupInformationActivity extends TActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView hintText;

    private SwipeMenuListView infoListView;

    /**
     * Assigned only in initAdapter; reloadList clears and refills this same list in place.
     */
    private List<InformationItemWrapper> infoItems;

    private InformationListAdapter infoAdapter;

    /**
     * Shows stored entries at once, then asks the server for fresh data, which arrives later
     * through onEventMainThread.
     */
    private void refreshData() {
        reloadList();
        new MyAccountListRequest().execute();
    }


    /**
     * 打开集团资讯界面
     *
     * @param context
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupInformationActivity.class));
    }

    /**
     * Only wrappers of item type 1 are cast to InformationBean. GROUPACCOUNT entries are tracked
     * with the bean itself, NEWSCENTER entries with a tag only, and any other type is not tracked.
     */
    private void trackItemClick(InformationItemWrapper item) {

        if (item == null)
            return;

        if (item.getItemType() != 1)
            return;

        InformationBean information = (InformationBean) item.getItem();
        InformationBean.InformationType type = information.getType();

        if (type == null)
            return;

        if (type == InformationBean.InformationType.GROUPACCOUNT) {
            InformationTracker.trackZzhView(information, "zxzxtab_zzh");
        } else if (type == InformationBean.InformationType.NEWSCENTER) {
            InformationTracker.trackXwzxView("zxzxtab_xwzx");
        }
    }


    /**
     * 加载集团资讯
     */
    private void loadGroupInfo() {
        // Appends one wrapper per stored entry in store order. It does not clear infoItems, so it
        // is reached through reloadList, which clears first and so avoids duplicates.
        List<InformationBean> informations = MessageStore.getInstance(this)
                .getInformationsByType(InformationBean.InformationType.GROUPACCOUNT);
        if (informations != null && informations.size() != 0) {
            for (int i = 0, n = informations.size(); i < n; i++) {
                InformationBean infoItem = informations.get(i);
                InformationItemWrapper infoWrapper = new InformationItemWrapper();
                infoWrapper.setItem(infoItem);
                infoItems.add(infoWrapper);
            }
        }
    }

    /**
     * Persists the read state and posts an InfoHeaderEvent carrying the entry for subscribers;
     * wrappers that are not type 1 are skipped.
     */
    private void markItemRead(InformationItemWrapper item) {
        if (item == null)
            return;

        if (item.getItemType() != 1)
            return;

        InformationBean information = (InformationBean) item.getItem();
        MessageStore.getInstance(this).markInformationRead(information);
        InfoHeaderEvent event = new InfoHeaderEvent();
        event.information = information;
        EventBus.getDefault().post(event);
    }

    //设置点击事件监听
    private void setListeners() {
        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The wrapper's unread flag is cleared and the adapter notified before the store
                // is updated, so the row redraws right away.
                InformationItemWrapper item = infoItems.get(position);
                item.clickItem(GroupInformationActivity.this);
                item.setUnreadStatus(false);
                infoAdapter.notifyDataSetChanged();
                markItemRead(item);
                trackItemClick(item);
            }
        });

        //设置下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {
        // The list passed to the adapter is the one reloadList refills before calling
        // notifyDataSetChanged.
        infoItems = new ArrayList<InformationItemWrapper>();
        infoAdapter = new InformationListAdapter(this, infoItems,
                InformationListAdapter.InformationType.OFFICEACCOUNT);
        infoListView.setAdapter(infoAdapter);

    }

    private void bindViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        hintText = (TextView) findViewById(R.id.hintTv);
        infoListView = (SwipeMenuListView) findViewById(R.id.information_main_list);
    }

    /**
     * 刷新数据
     */
    private void reloadList() {
        infoItems.clear();
        loadGroupInfo();
        infoAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_tab_layout);
        EventBus.getDefault().register(this);
        bindViews();
        initAdapter();
        setListeners();
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Both refresh calls run on every event to stop the indicator; the list is reloaded from the
     * store only when the event reports loading or refreshing.
     */
    public void onEventMainThread(InfoCategoryEvent event) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.stopRefresh();
        if (event.loading || event.refreshing)
            reloadList();
    }

    /**
     * onLoose, onNormal and onRefresh follow the pull gesture, switching the hint text between
     * ready, normal and loading; only onRefresh starts a request.
     */
    @Override
    public void onLoose() {
        hintText.setText(getResources().getString(R.string.fresh_header_hint_ready));
    }

    @Override
    public void onNormal() {
        hintText.setText(getResources().getString(R.string.fresh_header_hint_normal));
    }

    @Override
    public void onRefresh() {
        hintText.setText(getResources().getString(R.string.fresh_header_hint_loading));
        new MyAccountListRequest().execute();
    }

}
