package com.ixvelor.sfim.notification.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.OpenEvent;
import com.ixvelor.sfim.common.eventbus.PushMessageEvent;
import com.ixvelor.sfim.common.eventbus.notify.EnableEvent;
import com.ixvelor.sfim.common.eventbus.notify.ResetEvent;
import com.ixvelor.sfim.common.http.request.NotificationClassifyRequest;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.database.NotificationClassifyManager;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.notification.adapter.NotificationClassifyAdapter;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通知分类主页面
 */
public class NotificationClassifyActivity extends TActionBarActivity implements NotificationClassifyAdapter.OnClassifyItemListener {

    /**UI显示**/
    private RecyclerView classifyList;
    private NotificationClassifyAdapter adapter;
    private LinearLayout emptyView;

    /**数据**/
    private List<NotificationClassifyBean> classifies;
    private NotificationClassifyManager classifyStore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_classify);
        findViews();
        setupAdapter();
        initClassifyStore();

        bindSettingsButton();
        EventBus.getDefault().register(this);
        reloadList();
        fetchClassifies();
    }

    /**
     * 初始化数据库
     */
    private void initClassifyStore() {
        classifyStore = NotificationClassifyManager.getInstance(this);
    }

    /**
     * 发起分类列表请求
     */
    private void fetchClassifies() {
        NotificationClassifyRequest request = new NotificationClassifyRequest();
        request.execute();
    }

    /**
     * 显示数据
     */
    private void setupAdapter() {
        classifies = new ArrayList<NotificationClassifyBean>();
        adapter = new NotificationClassifyAdapter(this,classifies,this);
        classifyList.setAdapter(adapter);
    }

    /**
     * 获取View
     */
    private void findViews() {
        classifyList = (RecyclerView) findViewById(R.id.rv_notification_classify);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        classifyList.setLayoutManager(manager);
        emptyView = (LinearLayout) findViewById(R.id.ll_notification_classify_empty_message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EnableEvent event){
        reloadList();
    }

    public void onEventMainThread(ResetEvent event){
        reloadList();
    }
    public void onEventMainThread(PushMessageEvent event){
        reloadList();
    }
    /**
     * 排序逻辑
     */
    private Comparator<NotificationClassifyBean> sortComparator = new Comparator<NotificationClassifyBean>() {
        @Override
        public int compare(NotificationClassifyBean lhs, NotificationClassifyBean rhs) {
            boolean topDiff = lhs.isTop() ^ rhs.isTop();
            if (topDiff) {
                return lhs.isTop() ? -1:1;
            }else{
                if (lhs.isTop() & rhs.isTop()) {
                    return lhs.getTopTime() - rhs.getTopTime() > 0 ? -1 : (lhs.getTopTime() - rhs.getTopTime() < 0 ? 1 : 0);
                }
            }
            return lhs.getLastMessageTime() - rhs.getLastMessageTime() > 0 ? -1 : (lhs.getLastMessageTime() - rhs.getLastMessageTime() < 0 ? 1 : 0);
        }
    };

    /**
     * 排序,并更新UI
     */
    private void sortAndRefresh() {
        Collections.sort(classifies,sortComparator);
        adapter.notifyDataSetChanged();
    }

    /**
     * “设置”按钮添加绑定事件
     */
    private void bindSettingsButton() {

        ActionBarRightViews.addRightTextView(this, getString(R.string.set)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEventParam("rx_settings_view", "src", "msg_setting");
                NotificationReceiveSettingActivity.start(NotificationClassifyActivity.this);
            }
        });
    }

    /**
     * 重置UI
     */
    private void reloadList() {
        classifies.clear();
        classifies.addAll(classifyStore.queryByPosition("1"));
        sortAndRefresh();
        if (classifies.size() == 0) {
            classifyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            classifyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
        NotificationClassifyBean classify = classifies.get(position);
        classify.setUnread(false);
        adapter.notifyDataSetChanged();
        classifyStore.updateUnread(classify.getTypeId(), "0");
        Analytics.onEventParam("msg_ctr_view","typeid",classify.getTypeName());
        NotificationClassifyDetailActivity.start(this, classify.getTypeId(), classify.getTypeName(), classify.getFromAccount());
    }

    @Override
    public void onItemLongClick(final int position) {
        final NotificationClassifyBean classify = classifies.get(position);
        ActionDialog dialog = new ActionDialog(this);
        dialog.addItem(getString(classify.isTop() ? R.string.main_msg_list_clear_sticky_on_top : R.string.stick), new ActionDialog.ActionCallback() {
            @Override
            public void onClick() {
                if (classify.isTop()) {
                    classify.setTop(false);
                    classify.setTopTime(0);
                }else{
                    classify.setTop(true);
                    classify.setTopTime(System.currentTimeMillis());
                }
                //1置顶，0不置顶
                classifyStore.updateTop(classify.getTypeId(), classify.isTop()?"1":"0", classify.getTopTime());
                sortAndRefresh();
            }
        });
        dialog.addItem(getString(R.string.delete), new ActionDialog.ActionCallback() {


            @Override
            public void onClick() {
                classifies.remove(position);
                adapter.notifyDataSetChanged();
                //设置分类为已删除
                classifyStore.setDeleted(classify.getTypeId(), "1");
                EventBus.getDefault().post(new OpenEvent());
                //列表已清空
                if (0 == classifies.size()) {
                    classifyList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.show();
    }
}
