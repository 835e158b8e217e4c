/*
 * Lists every service held by the shared AppManager, sorted so the highest user count (read from
 * each item's "extend1" JSON) comes first, and swaps in an empty-state view when there are none.
 * Adapter callbacks open a service when its permission is "1", start an add request, or open the
 * evaluation screen. Adding is asynchronous: addService records clickedIndex and sends an insert
 * request tagged with this fragment's position, and the StatusEvent handler with the matching code
 * stores the new state and reloads. A pull-to-refresh sends a user request and marks the fragment
 * as refreshing until a ShareEvent arrives, and StateChangeEvents from elsewhere also reload the
 * list. The root view is cached across view recreation, so setup runs once per instance.
 */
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
import com.ixvelor.sfim.common.eventbus.StatusEvent;
import com.ixvelor.sfim.common.eventbus.ShareEvent;
import com.ixvelor.sfim.common.eventbus.notify.StateChangeEvent;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.request.SubsystemOptInsertRequest;
import com.ixvelor.sfim.common.http.request.ServiceUserRequest;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务列表fragment
 */
public class ServiceAllFragment extends TFragment implements ServiceListAdapter.ServiceActionListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View swipeProgressBar;
    private TextView swipeTipText;
    /**
     * Set only by onRefresh, so the ShareEvent handler stops the spinner only for a refresh this
     * fragment started.
     */
    private boolean refreshing = false;

    private RecyclerView recyclerView;
    private View noDataView;

    /**
     * Taken from the "position" argument and sent with each add request, so StatusEvent replies
     * for other instances can be ignored.
     */
    private int position;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<JSONObject> serviceList;
    private ServiceListAdapter serviceAdapter;
    private AppManager serviceManager;
    /**
     * Read again when the StatusEvent reply arrives, so it must still point at the item being
     * added by then.
     */
    private int clickedIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Setup runs only on the first call, and later calls reuse the cached root and its
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.service_all, container, false);
            initArguments();
            initViews();
            initList();
            refreshList();
        }
        // A view that already has a parent cannot be added again, so the cached root is first
        // removed from this container.
        if (container != null) {
            container.removeView(rootView);
        }

        // Registered once per fragment instance and unregistered in onDestroy, so a rebuilt view
        // does not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than when the view is destroyed keeps the fragment receiving
        // events while its cached view is detached.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ======================================================================
     * Init
     * ======================================================================
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        // Arguments must have been set, and a missing "position" key yields 0.
        position = bundle.getInt("position", 0);
    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshlayout);
        // Each lookup searches inside the view found by the previous one, so the order of these
        // lines matters.
        swipeProgressBar = swipeRefreshLayout.findViewById(R.id.swipe_progessbar);
        swipeTipText = (TextView) swipeProgressBar.findViewById(R.id.swipe_tip);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.all_listview);
        noDataView = rootView.findViewById(R.id.nodata_view);
    }

    private void initList() {
        serviceManager = AppManager.getInstance();

        serviceList = new ArrayList<>();
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        serviceAdapter = new ServiceListAdapter(getActivity(), serviceList, this, true);
        recyclerView.setAdapter(serviceAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Holds the first child's top offset in pixels, not an index. A top of 0 enables
                // pull-to-refresh and a top of -40 (scrolled down) disables it, while an empty
                // list leaves it enabled.
                int firstVisibleItemPosition = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    firstVisibleItemPosition = recyclerView.getChildAt(0).getTop();
                }
                swipeRefreshLayout.setEnabled(firstVisibleItemPosition >= 0);
            }
        });
    }

    private void addService(int index) {
        // Stored before the request is sent, because the reply handler uses it to find the item.
        clickedIndex = index;
        JSONObject item = serviceList.get(clickedIndex);
        try {
            // A missing "syskey" throws here and is only logged, so no dialog or request follows,
            // and an empty key is skipped silently.
            String serviceKey = item.getString("syskey");
            if (!TextUtils.isEmpty(serviceKey)) {
                // This dialog cannot be cancelled and is dismissed by the StatusEvent handler for
                // this position.
                LoadingDialog.show(getActivity(), getString(R.string.loading), false);
                JSONArray array = new JSONArray();
                // The request payload uses fastjson types while list items are org.json objects,
                // and the payload is a one-element array such as [{"sysId": key}].
                com.alibaba.fastjson.JSONObject arrayItem = new com.alibaba.fastjson.JSONObject();
                arrayItem.put("sysId", serviceKey);
                array.add(arrayItem);
                new SubsystemOptInsertRequest(array, position).execute();
            }
        } catch (JSONException e) {
            LogUtil.error("addService", Log.getStackTraceString(e));
        }
    }

    /**
     * ======================================================================
     * Refresh List
     * ======================================================================
     */
    private void refreshList() {
        serviceList.clear();
        List<JSONObject> temp = serviceManager.getAllServices();
        serviceList.addAll(temp);
        // The list is sorted by user count in descending order, e.g. counts 5, 12, 0 become 12, 5,
        // 0.
        Collections.sort(serviceList, userCountComparator);
        serviceAdapter.notifyDataSetChanged();

        // The list view and the empty view are toggled so exactly one of them is visible.
        if (serviceList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }

    }

    /**
     * 根据使用量对服务进行排序
     */
    private static Comparator<JSONObject> userCountComparator = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            return compareByUserCount(a, b);
        }

        // If "extend1" is not valid JSON or "usercount" is missing or not numeric, the parse
        // throws, the error is logged, and the pair counts as equal.
        public int compareByUserCount(JSONObject a, JSONObject b) {
            try {
                JSONObject aExtend = new JSONObject(a.optString("extend1"));
                JSONObject bExtend = new JSONObject(b.optString("extend1"));

                int aCount = Integer.parseInt(aExtend.optString("usercount"));
                int bCount = Integer.parseInt(bExtend.optString("usercount"));
                // Returns 1 when a has fewer users, so the larger count sorts first, e.g. a=5 and
                // b=12 gives 1 and b comes first.
                return aCount < bCount ? 1 : (aCount > bCount ? -1 : 0);
            } catch (Exception e) {
                LogUtil.error("compare", Log.getStackTraceString(e));
                return 0;
            }
        }
    };

    /**
     * ======================================================================
     * ServiceListAdapter回调
     * ======================================================================
     */

    @Override
    public void onItemClicked(int index) {
        JSONObject item = serviceList.get(index);
        if (item != null) {
            try {
                // A missing "extend1" gives an empty string, which fails to parse and is only
                // logged, so nothing opens.
                String extend1 = item.optString("extend1");
                JSONObject extendObject = new JSONObject(extend1);
                String permission = extendObject.optString("permission");
                // The service opens only when its permission is exactly "1", and any other value
                // shows a tip instead.
                if (TextUtils.equals("1", permission)) {
                    ServiceUtils.openFromExtend(getActivity(), item, serviceManager, null, null, null);
                } else {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.service_check_tip), null);
                }
            } catch (JSONException e) {
                LogUtil.error("ServiceAllFragment", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onAddAttendee(int index) {
        addService(index);
    }

    @Override
    public void onEvaluate(int score, String uid, String sysKey) {
        ServiceUtils.openMicroServiceEval(getActivity(), uid, sysKey);
    }

    /**
     * 服务变更，刷新该列表
     */
    public void onEventMainThread(StateChangeEvent event) {
        // Events without the enabled flag leave the list unchanged.
        if (event.enabled) {
            refreshList();
        }
    }

    public void onEventMainThread(ShareEvent event) {
        // The spinner is stopped whether or not the reply succeeded, but only if this fragment
        // started the refresh.
        if (refreshing) {
            refreshing = false;
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.stopRefresh();
        }

        if (event.success) {
            refreshList();
        }
    }

    /**
     * ======================================================================
     * Add Service
     * ======================================================================
     */
    public void onEventMainThread(StatusEvent event) {
        // Replies tagged with another position are ignored, and that includes not dismissing the
        // loading dialog.
        if (event.code == position) {
            LoadingDialog.dismiss();
            if (event.success) {
                try {
                    JSONObject serviceObject = serviceList.get(clickedIndex);
                    String serviceExtend = serviceObject.optString("extend1");
                    JSONObject extendObject = new JSONObject(serviceExtend);
                    String serviceKey = serviceObject.optString("syskey");
                    String name = serviceObject.optString("sysname");
                    // The added service is placed after the ones already added, e.g. with 3
                    // already added it gets localsort 4, and addstatus is set to "2".
                    extendObject.put("localsort", serviceManager.getAddedServices().size() + 1);
                    extendObject.put("addstatus", "2");
                    serviceManager.updateService(serviceKey, extendObject.toString());
                    EventUtils.trackWfwAdd(serviceKey, name);
                } catch (Exception e) {
                    LogUtil.error("removeService", Log.getStackTraceString(e));
                } finally {
                    // Runs even when updating the stored service failed, so the success toast,
                    // reload and StateChangeEvent always follow a successful reply.
                    ToastUtil.show(getActivity(), getString(R.string.add_success));
                    refreshList();
                    StateChangeEvent changeEvent = new StateChangeEvent();
                    changeEvent.visible = true;
                    EventBus.getDefault().post(changeEvent);
                }
            } else {
                ToastUtil.show(getActivity(), getString(R.string.add_failed));
            }
        }
    }

    /**
     * ======================================================================
     * SwipeRefreshLayout回调
     * ======================================================================
     */
    @Override
    public void onLoose() {
        // The tip text follows the pull gesture: ready to release here, normal below, loading once
        // a refresh starts.
        swipeTipText.setText(getResources().getString(R.string.fresh_header_hint_ready));
    }

    @Override
    public void onNormal() {
        swipeTipText.setText(getResources().getString(R.string.fresh_header_hint_normal));
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        swipeTipText.setText(getResources().getString(R.string.fresh_header_hint_loading));
        // refreshing stays true until a ShareEvent arrives and clears it.
        new ServiceUserRequest(true).execute();
    }
}
