/*
 * Shows two information lists, high-priority items from the "ods" group and everything else from
 * the "innerinfo" group, inside a pull-to-refresh layout, with a LoadingView that switches between
 * empty, error and content states. onCreateView builds the views, adapters and listeners in that
 * order and then calls loadData; results refill the two backing lists that the adapters share.
 * Item clicks mark items read and post EventBus events by item type, and the read, empty and
 * service events received here lead to refreshIfNeeded. The EventBus subscription lasts from
 * onCreateView to onDestroyView.
 */
package com.ixvelor.sfim.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.CloseEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoEmptyEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoHeaderEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoReadEvent;
import com.ixvelor.sfim.common.eventbus.information.ServiceInfoEvent;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.adapter.InformationListAdapter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.dialog.ServiceInformationDao;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemWrapper;
import com.ixvelor.sfim.information.model.ServiceInformationBean;
import com.ixvelor.sfim.moment.activity.view.CommentListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

public class InformationMainFragment extends MainTabFragment {
    private RefreshableLayout refreshLayout;
    private LoadingView loadingView;
    private CommentListView highPriorityList;
    private CommentListView otherList;
    private InformationListAdapter highPriorityAdapter;
    private InformationListAdapter otherAdapter;
    /**
     * These are the same list instances handed to the adapters, so they are only cleared and
     * refilled, never reassigned.
     */
    private List<InformationItemWrapper> highPriorityItems;
    private List<InformationItemWrapper> otherItems;
    private LifecycleTask.Handle loadRequest;

    /**
     * Needs initViews and initAdapters to have run first, because the listeners read the lists,
     * the adapters and refreshLayout.
     */
    private void initListeners() {
        highPriorityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into highPriorityItems.
                InformationItemWrapper information = highPriorityItems.get(position);
                information.clickItem(getActivity());
                information.setUnreadStatus(false);
                highPriorityAdapter.notifyDataSetChanged();
                dispatchItemAction(information);
                // Only the high-priority list reports opened items to tracking.
                reportItemOpened(information);
            }
        });
        otherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InformationItemWrapper information = otherItems.get(position);
                information.clickItem(getActivity());
                information.setUnreadStatus(false);
                otherAdapter.notifyDataSetChanged();
                dispatchItemAction(information);
            }
        });

        // Pull-to-refresh stays off until the first load ends; onDataLoaded and onError turn it
        // back on.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout view) {
                loadData();
            }
        });
    }

    private void initViews(View v) {
        refreshLayout = (RefreshableLayout) v.findViewById(R.id.swl_information_main);
        RefreshableHeader refreshHeader = (RefreshableHeader) v
                .findViewById(R.id.refreshable_header);
        loadingView = (LoadingView) v.findViewById(R.id.loading_view);
        highPriorityList = (CommentListView) v.findViewById(R.id.lv_information_high_priority_list);
        otherList = (CommentListView) v.findViewById(R.id.lv_information_other_list);

        // The header is styled before it is attached as the layout's header handler.
        CommonHelper.styleRefreshHeader(refreshHeader);
        refreshLayout.setHeaderHandler(refreshHeader);
    }

    /**
     * Marks the bean read in MessageStore before posting InfoHeaderEvent with it.
     */
    private void openInformation(InformationBean information) {
        MessageStore.getInstance(getActivity()).markInformationRead(information);
        InfoHeaderEvent event = new InfoHeaderEvent();
        event.information = information;
        EventBus.getDefault().post(event);
    }

    private void cacheServiceInformation(ServiceInformationBean service) {
        ServiceInformationDao.getInstance(getActivity()).markRead(service, true);
    }

    /**
     * Type 2 is a service item: it is marked read in the DAO and a ServiceInfoEvent is posted,
     * which this fragment also receives and which calls refreshIfNeeded. Type 1 opens an
     * InformationBean. Type 4 resets the subscription unread count to "0" and posts CloseEvent.
     * Any other type does nothing here. Each cast assumes getItem matches its type.
     */
    private void dispatchItemAction(InformationItemWrapper items) {
        if (items.getItemType() == 2) {
            ServiceInformationBean service = (ServiceInformationBean) items.getItem();
            cacheServiceInformation(service);
            ServiceInfoEvent event = new ServiceInfoEvent();
            event.service = service;
            EventBus.getDefault().post(event);
        } else if (items.getItemType() == 1) {
            InformationBean information = (InformationBean) items.getItem();
            openInformation(information);
        } else if (items.getItemType() == 4) {
            AppPreferences.setSubscriptionUnread("0");
            EventBus.getDefault().post(new CloseEvent());
        }
    }

    /**
     * A null map or a missing key leaves that list empty. Example: {"ods": [a, b]} gives two
     * high-priority items and no others, so the content view is shown; both lists empty shows the
     * empty view.
     */
    private void onDataLoaded(Map<String, List<InformationItemWrapper>> items) {
        refreshLayout.setEnabled(true);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefresh(false);
        }
        highPriorityItems.clear();
        otherItems.clear();
        if (items != null) {
            List<InformationItemWrapper> orgInfo = items.get("ods");
            if (orgInfo != null) {
                highPriorityItems.addAll(orgInfo);
            }
            List<InformationItemWrapper> serviceAndNews = items.get("innerinfo");
            if (serviceAndNews != null) {
                otherItems.addAll(serviceAndNews);
            }
        }
        highPriorityAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
        if (highPriorityItems.size() == 0 && otherItems.size() == 0) {
            loadingView.showEmpty();
        } else {
            loadingView.showContent();
        }
    }

    private void loadData() {
        if (loadRequest != null && loadRequest.isCancelled()) {
            loadRequest.cancel();
        }
        loadRequest = DataLoadTasks.getInstance().loadInformationGroups(false,
                new ResultCallback<Map<String, List<InformationItemWrapper>>>() {
            @Override
            public void onError(Throwable error) {
                // On failure the refresh spinner is stopped and pull-to-refresh is enabled again;
                // content already on screen stays visible, and the error view appears only when no
                // content is showing.
                Logger2.error(InformationMainFragment.class, "init information data failed.", error);
                refreshLayout.setEnabled(true);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefresh(false);
                }
                if (!loadingView.isShowingContent()) {
                    loadingView.showError();
                }
            }

            @Override
            public void onSuccess(Map<String, List<InformationItemWrapper>> data) {
                onDataLoaded(data);
            }
        });
    }

    /**
     * Only type 1 items are tracked: GROUPACCOUNT and NEWSCENTER beans each send their own tab
     * source string, and a null or other InformationType is ignored.
     */
    private void reportItemOpened(InformationItemWrapper informationItem) {
        if (informationItem == null) return;
        if (informationItem.getItemType() != 1) {
            return;
        }
        InformationBean informationBean = (InformationBean) informationItem.getItem();
        InformationBean.InformationType infoType = informationBean.getType();
        if (infoType == null) return;
        if (infoType == InformationBean.InformationType.GROUPACCOUNT) {
            InformationTracker.trackZzhView(informationBean, "zxzxtab_zzh");
        } else if (infoType == InformationBean.InformationType.NEWSCENTER) {
            InformationTracker.trackXwzxView("zxzxtab_xwzx");
        }
    }

    private void initAdapters() {
        highPriorityItems = new ArrayList<>();
        otherItems = new ArrayList<>();
        // Both adapters render with the OFFICEACCOUNT style.
        highPriorityAdapter = new InformationListAdapter(getActivity(), highPriorityItems, InformationListAdapter.InformationType.OFFICEACCOUNT);
        otherAdapter = new InformationListAdapter(getActivity(), otherItems, InformationListAdapter.InformationType.OFFICEACCOUNT);
        highPriorityList.setAdapter(highPriorityAdapter);
        otherList.setAdapter(otherAdapter);
    }

    /**
     * When the LoadingView is showing its first child, the data is reloaded directly; otherwise
     * the refresh state is switched off and then on, which goes through the refresh handler to
     * loadData.
     */
    private void refreshIfNeeded() {
        View childView = loadingView.getChildAt(0);
        if (loadingView.getCurrentView() == childView) {
            loadData();
        } else {
            refreshLayout.setRefresh(false);
            refreshLayout.setRefresh(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is discarded; this fragment inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_information_main_layout, container, false);
        initViews(v);
        initAdapters();
        initListeners();
        loadData();

        // Registration comes after setup, so the event handlers find the views and adapters ready.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view keeps the handlers from touching destroyed views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * All three subscribed events have the same effect: a reload through refreshIfNeeded.
     */
    public void onEventMainThread(InfoEmptyEvent event) {
        refreshIfNeeded();
    }

    public void onEventMainThread(InfoReadEvent event) {
        refreshIfNeeded();
    }

    public void onEventMainThread(ServiceInfoEvent event) {
        refreshIfNeeded();

    }
}
