/*
 * Shows the meetings for the current day as expandable groups and drops a meeting once its task is
 * marked done. onCreate stores the start of today, binds the views and attaches the adapter to
 * groups. Each onResume runs a LongIdTask with that day value, and the MeetingsByDateEvent handler
 * copies the returned groups into both groups and sourceGroups. On a successful TaskStatusEvent
 * the meeting is removed from sourceGroups, and groups is rebuilt from it so that the adapter,
 * which holds the groups list object, redraws.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingsByDateEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;
import com.ixvelor.sfim.common.task.LongIdTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.meeting.adapter.MeetingExpandableAdapter;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

import de.greenrobot.event.EventBus;

/**
 * 日会议待办展示界面
 */
public class DailyAgentActivity extends TActionBarActivity {
    private TextView todayTextView;
    /**
     * Start of the current day in milliseconds, used both for the header text and as the day sent
     * in the query.
     */
    private long todayMillis;
    private LinearLayout defaultBgLayout;
    private ExpandableListView expandableList;
    private MeetingExpandableAdapter groupAdapter;
    //data
    private List<List<MeetingListBean>> groups;
    //原始分组数据
    private List<List<MeetingListBean>> sourceGroups;
    private boolean  hasData = false;

    /**
     * A failed result leaves the previous groups and the empty-state view as they were; an empty
     * result clears the groups and shows the empty-state view.
     * The loading dialog is closed on every result.
     */
    public void onEventMainThread(MeetingsByDateEvent event) {
        if (event.success) {
            if (groups == null) {
                groups = new ArrayList<List<MeetingListBean>>();
            }
            if (sourceGroups == null) {
                sourceGroups = new ArrayList<List<MeetingListBean>>();
            }
            if (event.groups != null && !event.groups.isEmpty()) {
                groups.clear();
                groups.addAll(event.groups);
                sourceGroups.clear();
                sourceGroups.addAll(event.groups);
                groupAdapter.notifyDataSetChanged();
                defaultBgLayout.setVisibility(View.GONE);
                // Expanding after the notify opens every new group by default.
                expandAllGroups();
            } else {
                groups.clear();
                sourceGroups.clear();
                groupAdapter.notifyDataSetChanged();
                defaultBgLayout.setVisibility(View.VISIBLE);
            }
        }
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }
    /**
     * Success shows the finish message and removes the meeting; failure shows the server message,
     * or a default one when that message is empty.
     */
    public void onEventMainThread(TaskStatusEvent event) {
        String msg = "";
        if (event.success) {
            msg = getString(R.string.task_finish_success);
            hasData = true;
            // event.taskId is matched against meeting ids.
            removeMeeting(event.taskId);
        } else {
            hasData = false;
            if (!TextUtils.isEmpty(event.message)) {
                msg = event.message;
            } else {
                msg = getString(R.string.task_status_changed_failed);
            }
        }
        ToastUtil.show(this, msg);
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Only groups whose first meeting has type 3 are searched, and within a group only the first
     * matching meeting is removed.
     */
    private void removeMeeting(String meetingId) {
        for (int i = 0; i < sourceGroups.size(); i++) {
            int type = sourceGroups.get(i).get(0).getType();
            if (type == 3) {
                removeMeetingFromGroup(sourceGroups.get(i), meetingId, i);
            }
        }
        groups.clear();
        groups.addAll(sourceGroups);
        groupAdapter.notifyDataSetChanged();
        refreshExpandedGroups();
    }

    private void removeMeetingFromGroup(List<MeetingListBean> group, String meetingId, int groupPosition) {
        int size = group.size();
        for (int i = 0; i < size; i++) {
            String meetingInfo = group.get(i).getMeetingId();
            if (TextUtils.equals(meetingInfo, meetingId)) {
                // A group holding only the matching meeting is removed whole rather than left
                // empty.
                if (size == 1) {
                    sourceGroups.remove(groupPosition);
                } else {
                    group.remove(i);
                }
                break;
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DailyAgentActivity.class);
        context.startActivity(intent);
    }

    private void bindViews() {
        defaultBgLayout = (LinearLayout) findViewById(R.id.layout_agent_default_bg);
        todayTextView = (TextView) findViewById(R.id.tv_agent_today);
        expandableList = (ExpandableListView) findViewById(R.id.lv_daily_list);
    }

    private void noop(){
    }

    private void initViews() {
        // After the year and 年 (characters 0 to 4), the next ten characters are kept, starting
        // with the month and day; the rest, which ends with the time, is dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm");
        String dateString = formatter.format(new Date(todayMillis));
        todayTextView.setText(dateString.substring(5, 15));
        groups = new ArrayList<List<MeetingListBean>>();
        groupAdapter = new MeetingExpandableAdapter(this, groups);
        expandableList.setAdapter(groupAdapter);
        //去除展开菜单默认的图标
        expandableList.setGroupIndicator(null);
    }

    private void expandAllGroups() {
        if (expandableList == null) {
            return;
        }
        // Uses groups.size(), so it must run after groups has been refilled.
        for (int i = 0; i < groups.size(); i++) {
            expandableList.expandGroup(i);
        }
    }

    /**
     * Collapses and re-expands every expanded group so its children are redrawn.
     */
    private void refreshExpandedGroups() {
        if (expandableList == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            boolean isExpanded = expandableList.isGroupExpanded(i);
            if (isExpanded) {
                expandableList.collapseGroup(i);
                expandableList.expandGroup(i);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailyagent);
        EventBus.getDefault().register(this);
        // LocalDate gives today's date in the default zone, and toDate turns it into midnight of
        // that day.
        todayMillis = new LocalDate().toDate().getTime();
        bindViews();
        noop();
        initViews();
    }

    private void loadData() {
        long date = todayMillis;
        LongIdTask task = new LongIdTask(date);
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here fetches the day's meetings again each time the screen returns to the
        // front.
        loadData();
    }
}
