/*
 * Shows a tab with a carousel of slides and two drag-sortable grids of services, an "often" grid
 * and an "other" grid, filled by three asynchronous loads that start when the view is created.
 * Each load keeps a task handle that stays non-null while it runs, and each success or error
 * handler clears it. Once all three handles are null, the refresh spinner stops and the loading
 * view is set to content, empty or error. The action bar button or a drag start puts both adapters
 * into edit mode; leaving edit mode saves each grid's order as a "localsort" field. Removing an
 * entry from the other grid sends a delete request, and the entry is dropped later when a
 * NameEvent arrives on the main thread, using the stored position.
 */
package com.ixvelor.sfim.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.ShareEvent;
import com.ixvelor.sfim.common.eventbus.NameEvent;
import com.ixvelor.sfim.common.eventbus.notify.DisconnectEvent;
import com.ixvelor.sfim.common.eventbus.notify.StateChangeEvent;
import com.ixvelor.sfim.common.http.request.SubsystemOptDeleteRequest;
import com.ixvelor.sfim.common.http.request.ServiceUserRequest;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.gridview.DragSortGridView;
import com.ixvelor.sfim.common.ui.layout.CarouselView;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.adapter.ServiceGridAdapter;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.activity.ServiceCenterActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.manager.CarouselStore;
import com.ixvelor.sfim.main.model.ServiceCarouselBean;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.utils.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

/**
 * 服务
 */
public class ServiceFragment extends MainTabFragment implements ServiceGridAdapter.Listener {

    private static final String TAG = "ServiceFragment";

    /**
     * Set to content, empty or error by the data setters and error handlers. It is assigned in
     * onCreateView before the three loads start.
     */
    private LoadingView loadingView;
    private AppManager serviceManager;
    /**
     * Backs the carousel adapter. setCarouselData replaces it with the received list, so the
     * adapter reads whichever list was assigned last.
     */
    private List<ServiceCarouselBean> carouselItems;
    private CarouselView carouselView;
    private View oftenWrapper;
    private View otherWrapper;
    private TextView oftenTitle;
    private TextView otherTitle;
    private DragSortGridView oftenGridView;
    private DragSortGridView otherGridView;
    /**
     * Both grid lists are handed to their adapters once, then cleared and refilled in place, so
     * each adapter keeps seeing the same list object.
     */
    private List<JSONObject> oftenServices;
    private List<JSONObject> otherServices;
    //常用服务适配器
    private ServiceGridAdapter oftenAdapter;
    //其他服务页适配器
    private ServiceGridAdapter otherAdapter;
    //是否加载常用服务页
    private boolean firstOftenLoad = true;
    /**
     * Together with firstOftenLoad, makes the first successful load after view creation save the
     * received order. onDestroyView resets both flags to true.
     */
    private boolean firstOtherLoad = true;
    /**
     * Fragment-level flag kept beside each adapter's own edit flag. exitEditMode acts only when it
     * is true, while the edit button branches on oftenAdapter.isEditMode().
     */
    private boolean editMode = false;
    //编辑文字
    private TextView editButton;
    //编辑常用页提示
    private TextView oftenDragTips;
    private TextView otherDragTips;
    //震动服务
    private Vibrator vibrator;
    //点击时被点击的服务信息
    private JSONObject clickedService;
    /**
     * Each of the three handles below is non-null while its load runs; isNotLoading treats all
     * three null as idle.
     */
    private RefreshableLayout refreshLayout;
    private DataLoadTasks serviceDataSource;
    private LifecycleTask.Handle carouselTask;
    private LifecycleTask.Handle oftenServiceTask;
    private LifecycleTask.Handle otherServiceTask;
    /**
     * Index into otherServices stored when a delete request is sent and read back when the
     * NameEvent result arrives. The list must not change in between, or a different entry is
     * updated and removed.
     */
    private int pendingRemovePosition;
    /**
     * Set to "1" by a tap in the often grid and "2" by a tap in the other grid; updateServiceState
     * reads it to pick the adapter to refresh.
     */
    private String currentGridType = "";

    /**
     * Returns silently when the manager says the tapped other-grid entry cannot be removed.
     * Otherwise it shows a tip dialog whose confirmation calls removeService with the same
     * position, which must be a valid index into otherServices.
     */
    private void showRemoveConfirm(final int position) {
        if (!serviceManager.canRemove(otherServices.get(position))) return;

        DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String input) {
                removeService(position);
            }
        };

        DialogHelper.showSimpleTipDialog(getActivity(), getString(R.string.remove_service_tip), listener);
    }

    /**
     * Dispatches on the slide's type. "service" looks up the service by the slide's syskey and
     * opens it only when permission equals 1, showing a tip toast otherwise. "url" opens the
     * slide's action with a VIEW intent. An empty or other type does nothing, and a code with no
     * matching service is ignored.
     */
    private void onCarouselItemClick(ServiceCarouselBean bean) {
        String type = bean.getType();

        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (TextUtils.equals("service", type)) {
            ServicesBean.ServiceItem.DataItem service = ServiceUtils.findServiceByCode(bean.getSyskey());

            if (service != null) {
                if (service.permission == 1) {
                    ServiceUtils.openServiceItem(getActivity(), service, serviceManager, null);
                } else {
                    DialogHelper.showFinishedToast(getActivity(), getString(R.string.service_check_tip), null);
                }
            }
        } else if (TextUtils.equals("url", type)) {
            try {
                String url = bean.getAction();

                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");

                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }

                    intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
                }
            } catch (Exception e) {
                LogUtil.info("onCarouselItemClick", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * After a tap, calls clearNewMark when the manager reports the syskey should be removed from
     * either list. It then refreshes only the adapter of the grid tapped last, chosen by
     * currentGridType. If neither check is true, no adapter is refreshed.
     */
    private void updateServiceState(String syskey) {
        boolean removeOften = serviceManager.shouldRemoveOften(syskey);
        if (removeOften) {
            serviceManager.clearNewMark(syskey);
        }
        boolean removeOther = serviceManager.shouldRemoveOther(syskey);
        if (removeOther) {
            // When both checks are true, clearNewMark runs twice for the same syskey.
            serviceManager.clearNewMark(syskey);
        }

        if (removeOther || removeOften) {
            // 根据最后点击的列表刷新对应适配器
            if (TextUtils.equals("1", currentGridType)) {
                oftenAdapter.notifyDataSetChanged();
            } else if (TextUtils.equals("2", currentGridType)) {
                otherAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置常用服务数据源
     */
    private void setOftenServiceData(List<JSONObject> items) {
        // Clearing the handle first makes the isNotLoading checks below count this load as
        // finished.
        oftenServiceTask = null;
        oftenServices.clear();

        if (items != null && !items.isEmpty()) {
            oftenServices.addAll(items);
        }

        oftenAdapter.notifyDataSetChanged();

        // Non-empty data shows content at once, even while other loads are running. Empty data
        // shows the empty state only when nothing is loading and all three sources are empty.
        if (!oftenServices.isEmpty()) {
            oftenWrapper.setVisibility(View.VISIBLE);
            oftenGridView.setVisibility(View.VISIBLE);
            loadingView.showContent();
            refreshLayout.setEnabled(true);
        } else {
            oftenWrapper.setVisibility(View.GONE);
            oftenGridView.setVisibility(View.GONE);

            if (isNotLoading()) {
                if (isAllEmpty()) {
                    loadingView.showEmpty();
                    refreshLayout.setEnabled(true);
                }
            }
        }

        // The spinner stops only after the last of the three loads has returned.
        if (isNotLoading()) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefresh(false);
            }
        }

        // Only the first load after view creation writes the order back; later reloads skip this
        // save.
        if (firstOftenLoad) {
            firstOftenLoad = false;
            saveOftenSort();
        }
    }

    /**
     * 保存服务排序
     */
    private void saveServiceTitles(Map<String, String> titles) {
        // Skips the save for a null or empty map, for example when no entry carried extend1.
        if (titles == null || titles.isEmpty()) return;

        // Both outcomes only log, so a failed save leaves the screen unchanged.
        serviceDataSource.saveSettings(true, titles, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                Logger2.info(getClass(), "save micro service sort");
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error(getClass(), "save micro service sort", throwable);
            }
        });
    }

    /**
     * Cancels a running load before its handle is replaced, so the older load does not keep
     * running beside the new one. Null or already-cancelled handles are ignored.
     */
    private void cancelTask(LifecycleTask.Handle task) {
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
    }

    /**
     * Stores the position, reads the entry's syskey and, when it is present, shows the loading
     * dialog and sends a delete request with the body [{"sysId": syskey}]. The list itself is not
     * changed here. If the syskey cannot be read, nothing is sent and no dialog appears.
     */
    private void removeService(int position) {
        pendingRemovePosition = position;
        String syskey = "";

        try {
            syskey = otherServices.get(position).getString("syskey");
        } catch (Exception e) {
            LogUtil.error("removeService", Log.getStackTraceString(e));
        }

        if (!TextUtils.isEmpty(syskey)) {
            LoadingDialog.show(getActivity(), getString(R.string.loading), false);
            //执行网络请求
            JSONArray data = new JSONArray();
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            obj.put("sysId", syskey);
            data.add(obj);
            // The loading dialog stays up until onEventMainThread(NameEvent) dismisses it.
            new SubsystemOptDeleteRequest(data).execute();
        }
    }

    /**
     * Same steps as setOftenServiceData, applied to the other grid. The only difference is that
     * copying the items sits in a try block that logs failures.
     */
    private void setOtherServiceData(List<JSONObject> items) {
        otherServiceTask = null;
        otherServices.clear();

        try {
            if (items != null && !items.isEmpty()) {
                otherServices.addAll(items);
            }
        } catch (Exception e) {
            LogUtil.error("setOtherServiceData", Log.getStackTraceString(e));
        }

        otherAdapter.notifyDataSetChanged();

        if (!otherServices.isEmpty()) {
            otherWrapper.setVisibility(View.VISIBLE);
            otherGridView.setVisibility(View.VISIBLE);
            loadingView.showContent();
            refreshLayout.setEnabled(true);
        } else {
            otherWrapper.setVisibility(View.GONE);
            otherGridView.setVisibility(View.GONE);

            if (isNotLoading()) {
                if (isAllEmpty()) {
                    loadingView.showEmpty();
                    refreshLayout.setEnabled(true);
                }
            }
        }

        if (isNotLoading()) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefresh(false);
            }
        }

        // As for the often grid, only the first load after view creation saves the order.
        if (firstOtherLoad) {
            firstOtherLoad = false;
            saveOtherSort();
        }
    }

    /**
     * Clears the old slide list, then replaces it with the received one, resets the carousel and
     * binds a fresh adapter before deciding visibility. Because clear() runs before the
     * reassignment, the previous list object is emptied too.
     */
    private void setCarouselData(List<ServiceCarouselBean> slides) {
        carouselTask = null;
        carouselItems.clear();
        carouselItems = slides;
        ServiceUtils.resetCarousel(carouselView);
        // setupCarousel also starts or stops auto-scroll to match the new slide count.
        setupCarousel();

        //隐藏轮播容器
        if (!carouselItems.isEmpty()) {
            carouselView.setVisibility(View.VISIBLE);
            loadingView.showContent();
            refreshLayout.setEnabled(true);
        } else {
            carouselView.setVisibility(View.GONE);

            // Content and empty-state decisions follow the same rule as the two grid setters.
            if (isNotLoading()) {
                if (isAllEmpty()) {
                    loadingView.showEmpty();
                    refreshLayout.setEnabled(true);
                }
            }
        }

        if (isNotLoading()) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefresh(false);
            }
        }
    }

    /**
     * True only when all three handles are null, meaning each load has either succeeded or failed
     * since it was last started.
     */
    private boolean isNotLoading() {
        return carouselTask == null
                && oftenServiceTask == null
                && otherServiceTask == null;
    }

    /**
     * True only when the carousel, often and other lists are all empty; it decides whether the
     * empty state is shown.
     */
    private boolean isAllEmpty() {
        return carouselItems.isEmpty()
                && oftenServices.isEmpty()
                && otherServices.isEmpty();
    }

    /**
     * Looks up views from the inflated layout, takes the edit button from the host activity,
     * styles the refresh header and loads the section titles. The host must be a MainActivity for
     * the cast, and getView() must already exist, so this runs after onCreateView.
     */
    private void initViews() {
        refreshLayout = (RefreshableLayout) getView().findViewById(R.id.swipe_refreshlayout);
        RefreshableHeader refreshableHeader = (RefreshableHeader) getView().findViewById(R.id.refreshable_header);
        carouselView = (CarouselView) getView().findViewById(R.id.service_banner);
        //设置常用服务布局
        oftenWrapper = getView().findViewById(R.id.often_wrapper);
        //设置其他服务布局
        otherWrapper = getView().findViewById(R.id.other_wrapper);
        //设置常用服务
        oftenTitle = (TextView) getView().findViewById(R.id.tv_often_service);
        //设置其他服务
        otherTitle = (TextView) getView().findViewById(R.id.tv_other_service);
        //设置常用服务列表
        oftenGridView = (DragSortGridView) getView().findViewById(R.id.gv_often_service);
        //设置其他服务列表
        otherGridView = (DragSortGridView) getView().findViewById(R.id.gv_other_service);
        //编辑按钮
        editButton = ((MainActivity) getActivity()).finishedView;
        //常用服务区域提示
        oftenDragTips = (TextView) getView().findViewById(R.id.tv_often_service_drag_tips);
        //其他服务区域提示
        otherDragTips = (TextView) getView().findViewById(R.id.tv_other_service_drag_tips);
        CommonHelper.styleRefreshHeader(refreshableHeader);
        // Pull-to-refresh stays off until a data setter shows content or the empty state.
        refreshLayout.setEnabled(false);
        refreshLayout.setHeaderHandler(refreshableHeader);
        refreshLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout layout) {
                // A pull only sends a user request. The spinner is stopped elsewhere: by the data
                // setters, the error handlers, or a failed ShareEvent.
                new ServiceUserRequest(true).execute();
            }
        });

        serviceDataSource.loadTitles(false, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> titles) {
                String showTitle1 = titles.get("showTitle1");
                String showTitle2 = titles.get("showTitle2");

                // A missing or empty title keeps the text already in the layout.
                if (!TextUtils.isEmpty(showTitle1)) {
                    oftenTitle.setText(showTitle1);
                }

                if (!TextUtils.isEmpty(showTitle2)) {
                    otherTitle.setText(showTitle2);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error(getClass(), "get micro service titles failed.", throwable);
            }
        });
    }

    /**
     * 初始化编辑模式
     */
    private void initEditButton() {
        // Toggles on the often adapter's edit flag. When it is editing, exitEditMode stops both
        // drags and saves both orders, and the label and tips are reset. Otherwise both adapters
        // enter edit mode, editMode is set, and the button shows the complete label with the tips
        // visible.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (oftenAdapter.isEditMode()) {
                    exitEditMode();
                    editButton.setText(getString(R.string.menu_edittitle));
                    editButton.setTextColor(getResources().getColor(R.color.actionbar_right_black_text));
                    oftenDragTips.setVisibility(View.GONE);
                    otherDragTips.setVisibility(View.GONE);
                } else {
                    startOftenDrag();
                    startOtherDrag();
                    editMode = true;
                    editButton.setText(getString(R.string.complete));
                    editButton.setTextColor(getResources().getColor(R.color.actionbar_right_text_color));
                    oftenDragTips.setVisibility(View.VISIBLE);
                    otherDragTips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 常用服务布局初始化
     */
    private void initOftenGrid() {
        // The often adapter is marked not removable, so only the other grid offers removal. In
        // edit mode a tap here only records the grid type.
        oftenAdapter = new ServiceGridAdapter(oftenServices, getActivity());
        oftenAdapter.setRemovable(false);
        oftenAdapter.setListener(this);
        oftenGridView.setDragModel(-1);
        oftenGridView.setAdapter(oftenAdapter);

        oftenGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentGridType = "1";

                if (!oftenAdapter.isEditMode()) {
                    clickedService = oftenServices.get(position);
                    handleServiceClick();
                }
            }
        });
    }

    /**
     * 其他服务布局初始化
     */
    private void initOtherGrid() {
        // Left removable. In edit mode a tap opens the remove confirmation instead of opening the
        // service.
        otherAdapter = new ServiceGridAdapter(otherServices, getActivity());
        otherAdapter.setListener(this);
        otherGridView.setDragModel(-1);
        otherGridView.setAdapter(otherAdapter);

        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentGridType = "2";

                if (otherAdapter.isEditMode()) {
                    showRemoveConfirm(position);
                } else {
                    clickedService = otherServices.get(position);
                    handleServiceClick();
                }
            }
        });
    }

    /**
     * A drag start in either grid puts both grids into edit mode, with one 50 ms vibration. Later
     * drags while already editing only record the analytics event.
     */
    @Override
    public void onDragStart() {
        if (!editMode) {
            startOftenDrag();
            startOtherDrag();
            vibrator.vibrate(50); //震动50ms
            editMode = true;
            editButton.setText(getString(R.string.complete));
            editButton.setTextColor(getResources().getColor(R.color.actionbar_right_text_color));
            oftenDragTips.setVisibility(View.VISIBLE);
            otherDragTips.setVisibility(View.VISIBLE);
        }

        Analytics.onEvent("service_move");
    }

    @Override
    public void onDragChanged(boolean start) {
    }

    /**
     * Binds an adapter that reads carouselItems when called and inflates a new view for each
     * position. Each view's click handler is tied to that position's slide. Auto-scroll runs only
     * with two or more slides.
     */
    public void setupCarousel() {
        //设置数据源
        carouselView.setAdapter(new CarouselView.CarouselAdapter() {
            @Override
            public int getCount() {
                return carouselItems.size();
            }

            @Override
            public boolean isEmpty() {
                return carouselItems.isEmpty();
            }

            @Override
            public View getView(int position) {
                View wrapper = getActivity().getLayoutInflater().inflate(R.layout.carousel_item, null);
                ImageView image = (ImageView) wrapper.findViewById(com.zenrinex.avchat.R.id.image);
                ServiceUtils.adjustHeightToScreen(image);
                final ServiceCarouselBean bean = carouselItems.get(position);
                PickerImageLoader.loadBannerImage(bean.getImgUrl(), image);
                wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCarouselItemClick(bean);
                    }
                });
                return wrapper;
            }
        });

        // With zero or one slide, auto-scroll is stopped so a lone slide stays still.
        if (carouselItems.size() <= 1) {
            if (carouselView.isAutoScrolling()) {
                carouselView.stopAutoScroll();
            }
        }

        if (carouselItems.size() > 1) {
            if (!carouselView.isAutoScrolling()) {
                carouselView.startAutoScroll();
            }
        }
    }

    /**
     * After the base entries are added, registers under "update_micro_state" a restorer that sends
     * a new user request.
     */
    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> restorables) {
        super.bindRefreshTypes(restorables);
        restorables.put("update_micro_state", new StateRestorable() {
            @Override
            public void restoreState(Bundle savedInstanceState) {
                new ServiceUserRequest(true).execute();
            }
        });
    }

    /**
     * Does nothing when the adapter is already in edit mode.
     */
    public void startOftenDrag() {
        if (!oftenAdapter.isEditMode()) {
            oftenAdapter.setEditMode(true);
        }
    }

    /**
     * Does nothing when the adapter is already in edit mode.
     */
    public void startOtherDrag() {
        if (!otherAdapter.isEditMode()) {
            otherAdapter.setEditMode(true);
        }
    }

    /**
     * Cancels any running often load, starts a new one and keeps its handle. On error the handle
     * is cleared. Once no load remains, the spinner stops, and the error view appears only if
     * content is not already showing, so content from other sources stays up.
     */
    public void requestOftenServices() {
        cancelTask(oftenServiceTask);
        oftenServiceTask = serviceDataSource.loadOfficeApps(false, new ResultCallback<List<JSONObject>>() {
            @Override
            public void onError(Throwable throwable) {
                oftenServiceTask = null;

                if (isNotLoading()) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefresh(false);
                    }

                    if (!loadingView.isShowingContent()) {
                        loadingView.showError();
                    }
                }
            }

            @Override
            public void onSuccess(List<JSONObject> items) {
                setOftenServiceData(items);
            }
        });
    }

    /**
     * Same pattern as requestOftenServices, for the other grid, using its own handle.
     */
    public void requestOtherServices() {
        cancelTask(otherServiceTask);
        otherServiceTask = serviceDataSource.loadSubscribedApps(false, new ResultCallback<List<JSONObject>>() {
            @Override
            public void onError(Throwable throwable) {
                otherServiceTask = null;

                if (isNotLoading()) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefresh(false);
                    }

                    if (!loadingView.isShowingContent()) {
                        loadingView.showError();
                    }
                }
            }

            @Override
            public void onSuccess(List<JSONObject> items) {
                setOtherServiceData(items);
            }
        });
    }

    /**
     * Same pattern for the carousel; a success goes through setCarouselData.
     */
    public void requestCarousel() {
        cancelTask(carouselTask);
        carouselTask = serviceDataSource.loadCarousel(false, new ResultCallback<List<ServiceCarouselBean>>() {
            @Override
            public void onError(Throwable throwable) {
                carouselTask = null;

                if (isNotLoading()) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefresh(false);
                    }

                    if (!loadingView.isShowingContent()) {
                        loadingView.showError();
                    }
                }
            }

            @Override
            public void onSuccess(List<ServiceCarouselBean> items) {
                setCarouselData(items);
            }
        });
    }

    /**
     * Opens clickedService, then updates its state by syskey. A missing syskey throws and is
     * logged, which skips the state update but not the opening.
     */
    public void handleServiceClick() {
        try {
            openServiceItem();
            updateServiceState(clickedService.getString("syskey"));
        } catch (Exception e) {
            Logger2.error(ServiceFragment.class, "checkPattern", e);
        }
    }

    /**
     * An entry with isAddItem true opens the service center and records "service_add" instead of
     * opening a service. onActivityResult also calls this, so clickedService must still hold the
     * last tapped entry at that point.
     */
    public void openServiceItem() {
        try {

            if (clickedService.has("isAddItem") && clickedService.getBoolean("isAddItem")) {
                ServiceCenterActivity.start(getActivity(), null);
                Analytics.onEvent("service_add");
                return;
            }

            ServiceUtils.openFromExtend(getActivity(), clickedService, serviceManager, null, null, null);
        } catch (Exception e) {
            LogUtil.error("onClickBanner", Log.getStackTraceString(e));
        }
    }

    /**
     * Builds a map from each entry's syskey to its extend1 JSON, with "localsort" set to the
     * entry's 1-based position as a string. Entries without extend1 are skipped, and a failing
     * entry is logged without stopping the rest.
     */
    public void saveOftenSort() {
        if (oftenServices != null && !oftenServices.isEmpty()) {
            Map<String, String> titles = new HashMap<>();

            for (int i = 0; i < oftenServices.size(); i++) {
                try {
                    JSONObject jSObject = oftenServices.get(i);

                    if (jSObject.has("extend1")) {
                        String jsonStr = jSObject.getString("extend1");
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Evaluated left to right, so i = 2 gives the string "3", not "21".
                        jsonObject.put("localsort", i + 1 + "");

                        titles.put(jSObject.getString("syskey"), jsonObject.toString());
                    }
                } catch (Exception e) {
                    LogUtil.error("saveOftenServiceSort", Log.getStackTraceString(e));
                }
            }

            saveServiceTitles(titles);
        }
    }

    /**
     * Same as saveOftenSort but skips entries with isAddItem true. Positions still count the
     * skipped entry: an add item at index 0 gives the next entry "localsort" "2".
     */
    public void saveOtherSort() {
        if (otherServices != null && !otherServices.isEmpty()) {
            Map<String, String> titles = new HashMap<>();

            for (int i = 0; i < otherServices.size(); i++) {
                try {
                    JSONObject jSObject = otherServices.get(i);

                    if (jSObject != null) {
                        if (jSObject.has("isAddItem") && jSObject.getBoolean("isAddItem")) {
                            continue;
                        }
                    }

                    if (jSObject.has("extend1")) {
                        String jsonStr = jSObject.getString("extend1");
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        jsonObject.put("localsort", i + 1 + "");
                        titles.put(jSObject.getString("syskey"), jsonObject.toString());
                    }
                } catch (Exception e) {
                    LogUtil.error("saveOtherServiceSort", Log.getStackTraceString(e));
                }
            }
            saveServiceTitles(titles);
        }
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        if (editMode) {
            stopOftenDrag();
            stopOtherDrag();
            editMode = false;
            editButton.setText(getString(R.string.menu_edittitle));
            editButton.setTextColor(getResources().getColor(R.color.actionbar_right_black_text));
            oftenDragTips.setVisibility(View.GONE);
            otherDragTips.setVisibility(View.GONE);
        }
    }

    /**
     * 停止常用服务拖拽
     */
    public void stopOftenDrag() {
        // Does nothing before the adapter exists or when it is not editing; otherwise it leaves
        // edit mode and saves the often order.
        if (oftenAdapter != null && oftenAdapter.isEditMode()) {
            oftenAdapter.setEditMode(false);
            oftenGridView.setDragModel(-1);
            saveOftenSort();
        }
    }

    /**
     * 停止其他服务拖拽
     */
    public void stopOtherDrag() {
        try {
            // Same as stopOftenDrag for the other grid, with any error logged.
            if (otherAdapter != null && otherAdapter.isEditMode()) {
                otherAdapter.setEditMode(false);
                otherGridView.setDragModel(-1);
                saveOtherSort();
            }
        } catch (Exception e) {
            LogUtil.error("saveOtherServiceModify", Log.getStackTraceString(e));
        }

    }

    /**
     * Creates the manager and the three lists before the views and adapters that use them.
     * initViews must run before the grid setup, because the grids bind to the views it finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        serviceManager = AppManager.getInstance();
        oftenServices = new ArrayList<>();
        otherServices = new ArrayList<>();
        carouselItems = new ArrayList<>();
        //获取震动服务
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        initViews();
        initEditButton();
        initOftenGrid();
        initOtherGrid();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result is ignored; with OK, request codes 0 and 1 reopen the last clicked
        // service and other codes do nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
            case 1:
                openServiceItem();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave edit mode; otherwise false lets the caller handle it.
        if (editMode) {
            exitEditMode();
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The registration here pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        View v = inflater.inflate(R.layout.service_num, container, false);
        this.loadingView = (LoadingView) v.findViewById(R.id.loading_view);
        // The data source is bound to this fragment before the three loads start.
        serviceDataSource = new DataLoadTasks(this);
        requestCarousel();
        requestOftenServices();
        requestOtherServices();
        return v;
    }

    @Override
    public void onCurrent() {
        super.onCurrent();

        // Resumes auto-scroll whenever the tab becomes current, whatever the slide count.
        if (carouselView != null && !carouselView.isAutoScrolling()) {
            carouselView.startAutoScroll();
        }

        CarouselStore.onServiceTabShown();
        Analytics.onEvent("wfw_view");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Resetting both flags makes the next view creation save the loaded order again.
        firstOftenLoad = true;
        firstOtherLoad = true;
    }

    /**
     * Reloads only the other grid, and is ignored until the other adapter has been created.
     */
    public void onEventMainThread(StateChangeEvent event) {
        if (otherAdapter == null) {
            return;
        }

        requestOtherServices();
    }

    /**
     * Reloads both grids but not the carousel.
     */
    public void onEventMainThread(DisconnectEvent event) {
        requestOftenServices();
        requestOtherServices();
    }

    /**
     * On success, sets the two section titles from the event's content and url fields, falling
     * back to default strings, and sets the activity title from imageUrl when it is non-empty. It
     * then reloads all three sources. On failure it only stops the refresh spinner.
     */
    public void onEventMainThread(final ShareEvent event) {
        if (event.success) {
            if (!TextUtils.isEmpty(event.content)) {
                oftenTitle.setText(event.content);
            } else {
                oftenTitle.setText(getString(R.string.often_service_num));
            }

            if (!TextUtils.isEmpty(event.url)) {
                otherTitle.setText(event.url);
            } else {
                otherTitle.setText(getString(R.string.other_service_num));
            }

            if (!TextUtils.isEmpty(event.imageUrl)) {
                getActivity().setTitle(event.imageUrl);
            }

            requestCarousel();
            requestOftenServices();
            requestOtherServices();
        } else {
            refreshLayout.setRefresh(false);
        }
    }

    public void onEventMainThread(NameEvent event) {
        // The loading dialog from removeService is dismissed whatever the outcome.
        LoadingDialog.dismiss();

        if (event.success) {
            // Sets addstatus to "0" in the stored entry's extend1, passes it to the manager under
            // its syskey, then removes the entry from the grid.
            try {
                JSONObject obj = otherServices.get(pendingRemovePosition);
                String extend1 = obj.getString("extend1");
                JSONObject json = new JSONObject(extend1);
                String syskey = obj.getString("syskey");
                json.put("addstatus", "0");
                serviceManager.updateService(syskey, json.toString());
                otherServices.remove(pendingRemovePosition);
                otherAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                LogUtil.error("removeService", Log.getStackTraceString(e));
            } finally {
                // Being in finally, the success toast shows even if the update above threw.
                ToastUtil.show(getActivity(), getString(R.string.delete_success));
            }
        } else {
            ToastUtil.show(getActivity(), getString(R.string.delete_failed));
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();

        // Leaving the tab stops auto-scroll.
        if (carouselView != null && carouselView.isAutoScrolling()) {
            carouselView.stopAutoScroll();
        }

        // Leaving the tab also ends edit mode, which saves both orders.
        exitEditMode();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Edit mode is ended only when this tab is the current one.
        if (isCurrent()) {
            exitEditMode();
        }
    }
}
