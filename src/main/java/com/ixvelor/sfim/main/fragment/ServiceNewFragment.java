package com.ixvelor.sfim.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.ShareEvent;
import com.ixvelor.sfim.common.eventbus.StatusEvent;
import com.ixvelor.sfim.common.eventbus.notify.StateChangeEvent;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.request.ServiceUserRequest;
import com.ixvelor.sfim.common.http.request.SubsystemOptInsertRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.adapter.ServiceListAdapter;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.notice.view.SwipeRefreshLayout;
import com.ixvelor.sfim.utils.EventUtils;
import com.ixvelor.sfim.utils.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNewFragment extends TFragment implements ServiceListAdapter.ServiceActionListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;

    private int position;

    private View progressView;
    private TextView tipText;

    private RecyclerView recyclerView;
    private View emptyView;

    private ServiceListAdapter adapter;
    private List<JSONObject> items;

    private int selectedIndex;
    private AppManager dataManager;

    private void readArguments() {
        Bundle args = getArguments();
        position = args.getInt("position", 0);
    }

    private void findViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshlayout);
        progressView = swipeRefresh.findViewById(R.id.swipe_progessbar);
        tipText = (TextView) progressView.findViewById(R.id.swipe_tip);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.new_listview);
        emptyView = rootView.findViewById(R.id.nodata_view);
    }

    private void setupList() {
        dataManager = AppManager.getInstance();
        items = new ArrayList<JSONObject>();
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ServiceListAdapter(getActivity(), items, this);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisiableChildPosition = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    firstVisiableChildPosition = recyclerView.getChildAt(0).getTop();
                }
                swipeRefresh.setEnabled(firstVisiableChildPosition >= 0);
            }
        });
    }

    private void addService(int pos) {
        selectedIndex = pos;
        JSONObject item = items.get(pos);
        try {
            String syskey = item.getString("syskey");
            if (!TextUtils.isEmpty(syskey)) {
                LoadingDialog.show(getActivity(), getString(R.string.loading), false);
                JSONArray array = new JSONArray();
                com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                obj.put("sysId", syskey);
                array.add(obj);
                new SubsystemOptInsertRequest(array, position).execute();
            }
        } catch (JSONException e) {
            LogUtil.error("addService", Log.getStackTraceString(e));
        }
    }

    private void refreshList() {
        items.clear();
        List<JSONObject> all = dataManager.getServices();
        items.addAll(all);
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAddAttendee(int pos) {
        addService(pos);
    }

    @Override
    public void onEvaluate(int pos, String syskey, String sysname) {
        ServiceUtils.openMicroServiceEval(getActivity(), syskey, sysname);
    }

    @Override
    public void onItemClicked(int pos) {
        JSONObject item = items.get(pos);
        if (item != null) {
            try {
                String extendStr = item.optString("extend1");
                JSONObject extendObj = new JSONObject(extendStr);
                String level = extendObj.optString("permission");
                if (TextUtils.equals("1", level)) {
                    ServiceUtils.openFromExtend(getActivity(), item, dataManager, null, null, null);
                } else {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.service_check_tip), null);
                }
            } catch (JSONException e) {
                LogUtil.error("ServiceAllFragment", Log.getStackTraceString(e));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.service_new, container, false);
            readArguments();
            findViews();
            setupList();
            refreshList();
        }

        if (container != null) {
            container.removeView(rootView);
        }
        EventUtils.trackXsjView();
        return rootView;
    }

    public void onEventMainThread(StateChangeEvent event) {
        if (event.visible) {
            refreshList();
        }
    }

    public void onEventMainThread(StatusEvent event) {
        if (event.code == position) {
            LoadingDialog.dismiss();
            if (event.success) {
                try {
                    JSONObject item = items.get(selectedIndex);
                    String extendStr = item.optString("extend1");
                    JSONObject extendObj = new JSONObject(extendStr);
                    String serviceId = item.optString("syskey");
                    String serviceName = item.optString("sysname");
                    extendObj.put("localsort", dataManager.getAddedServices().size() + 1);
                    extendObj.put("addstatus", "2");
                    dataManager.updateService(serviceId, extendObj.toString());
                    EventUtils.trackWfwAdd(serviceId, serviceName);
                } catch (Exception e) {
                    LogUtil.error("removeService", Log.getStackTraceString(e));
                } finally {
                    ToastUtil.show(getActivity(), getString(R.string.add_success));
                    refreshList();

                    StateChangeEvent fresh = new StateChangeEvent();
                    fresh.enabled = true;
                    EventBus.getDefault().post(fresh);
                }
            } else {
                ToastUtil.show(getActivity(), getString(R.string.add_failed));
            }
        }
    }

    public void onEventMainThread(ShareEvent event) {
        if (refreshing) {
            refreshing = false;
            swipeRefresh.setRefreshing(false);
            swipeRefresh.stopRefresh();
        }
        if (event.success) {
            refreshList();
        }
    }

    @Override
    public void onLoose() {
        tipText.setText(getResources().getString(R.string.fresh_header_hint_ready));
    }

    @Override
    public void onNormal() {
        tipText.setText(getResources().getString(R.string.fresh_header_hint_normal));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private boolean refreshing = false;

    @Override
    public void onRefresh() {
        refreshing = true;
        tipText.setText(getResources().getString(R.string.fresh_header_hint_loading));
        new ServiceUserRequest(true).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        EventBus.getDefault().register(this);
    }
}
