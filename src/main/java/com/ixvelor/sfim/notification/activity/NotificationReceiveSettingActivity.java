/*
 * Shows the notification categories and lets the user switch receiving on or off for each one. On
 * create it registers with the default EventBus, binds the adapter to one shared list, and sends a
 * query whose ClassifyListEvent refills that list in place. A row click stores the position and
 * sends a save request for that category. The ErrorEvent that follows inverts the local flag only
 * when the server reports success, so the row changes only after a confirmed save. Both requests
 * put up a loading dialog, and each event handler takes it down.
 */
package com.ixvelor.sfim.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.notify.ClassifyListEvent;
import com.ixvelor.sfim.common.eventbus.notify.ErrorEvent;
import com.ixvelor.sfim.common.http.notification.QueryAllMsgProtocol;
import com.ixvelor.sfim.common.http.notification.SaveMsgKeyProtocol;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.notification.adapter.ReceiveSettingAdapter;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class NotificationReceiveSettingActivity extends TActionBarActivity
        implements ReceiveSettingAdapter.ReceiveSettingListener {
    private ListView listView;
    private List<NotificationClassifyBean> classifies;
    private ReceiveSettingAdapter classifyAdapter;
    /**
     * Index of the row last clicked. The save-result handler reads it again, so it must still
     * point to the same item when that event arrives.
     */
    private int selectedPosition;

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_classify);
        // The adapter is given this list instance, and the list is later filled in place with
        // clear/addAll plus notifyDataSetChanged rather than by building a new adapter.
        classifies = new ArrayList<NotificationClassifyBean>();
        classifyAdapter = new ReceiveSettingAdapter(this, classifies, this);
        listView.setAdapter(classifyAdapter);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationReceiveSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 加载消息分类
     */
    private void loadClassifies() {
        // Any dialog already showing is closed first, so only one loading dialog is up at a time.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        LoadingDialog.show(this, getString(R.string.loading), false);
        new QueryAllMsgProtocol().execute();
    }

    /**
     * 设置消息接收状态
     */
    private void setReceiveNotice() {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        LoadingDialog.show(this, getString(R.string.loading), false);

        NotificationClassifyBean classify = classifies.get(selectedPosition);

        // The analytics event fires only while the category is currently receiving, which is
        // before its flag is inverted.
        if (classify.isReceiveNotice()) {
            Analytics.onEventParam("rx_settings_view", "typeid", classify.getTypeName());
        }

        // The bean goes out with its flag unchanged; the local value is inverted later in
        // onEventMainThread(ErrorEvent), and only on success.
        new SaveMsgKeyProtocol(classify).execute();
    }


    @Override
    public void onItemClick(int position) {
        this.selectedPosition = position;
        setReceiveNotice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_receive_setting);
        // Registering before loadClassifies means the handlers are in place before any response
        // event can be posted.
        EventBus.getDefault().register(this);
        initViews();
        loadClassifies();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the registration in onCreate, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ErrorEvent event) {
        LoadingDialog.dismiss();
        int resId = 0;
        // For example, if the clicked row showed receiving=true and the save succeeds, it becomes
        // false and the list redraws. On failure the list stays as it was and only the failure
        // toast appears.
        if (event.success) {
            boolean receiveNotice = classifies.get(selectedPosition).isReceiveNotice();
            classifies.get(selectedPosition).setReceiveNotice(!receiveNotice);
            classifyAdapter.notifyDataSetChanged();
            resId = R.string.setting_success;
        } else {
            resId = R.string.setting_failed;
        }
        ToastUtil.show(NotificationReceiveSettingActivity.this, getString(resId));
    }

    public void onEventMainThread(ClassifyListEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            // A successful event that carries a null list leaves the current rows untouched.
            if (event.classifies != null) {
                classifies.clear();
                classifies.addAll(event.classifies);
                classifyAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.show(NotificationReceiveSettingActivity.this, getString(R.string.get_data_failed));
        }
    }
}
