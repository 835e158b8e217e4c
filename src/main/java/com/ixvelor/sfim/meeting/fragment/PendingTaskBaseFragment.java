/*
 * Shared base for the task tabs: it loads tasks of the type given by getTaskType and shows them in
 * a RecyclerView. Tasks are sorted so that today's come first and the rest run from latest to
 * earliest end time. Group headers give "today", "after" or "expired" with counts, taken from
 * getGroupName through GroupHeaderDecoration. A list is requested on every resume and whenever the
 * fragment is unhidden, and subclasses pass their EventBus events to onTaskListLoaded and
 * onTaskStatusChanged. A status tap runs a FlagTask, and success removes the row at
 * selectedPosition.
 */
package com.ixvelor.sfim.meeting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;
import com.ixvelor.sfim.common.task.FlagTask;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.meeting.TaskPageListRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.meeting.adapter.TaskListAdapter;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import com.ixvelor.sfim.meeting.model.GroupNameProvider;
import com.ixvelor.sfim.meeting.ui.GroupHeaderDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 待办事项所有tab都继承自此类
 */
public class PendingTaskBaseFragment extends TFragment implements TaskListAdapter.TaskListListener, GroupNameProvider {
    protected List<TaskDetailBean> taskList;
    protected TaskListAdapter taskAdapter;
    private View rootView;
    private RecyclerView taskRecyclerView;
    /**
     * Group sizes written by sortAndCountTasks and read by getGroupName; they match taskList only
     * after a sort over its current contents.
     */
    private int todayCount = 0;
    private int afterCount = 0;
    private int expiredCount = 0;

    /**
     * Set by both click handlers so onTaskStatusChanged knows which row to remove.
     */
    protected int selectedPosition = 0; // 点击item在taskList中的位置

    /**
     * 获取任务类型
     */
    protected String getTaskType() {
        // The base returns null, and subclasses return "1" or "2". The value is the first argument
        // of TaskPageListRequest.
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_list, null);

        // The RecyclerView must exist before initAdapter attaches the adapter to it.
        initRecyclerView();
        initAdapter();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so the list is current after returning from TaskDetailActivity.
        requestTaskList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        taskList = new ArrayList<>();
        taskAdapter = new TaskListAdapter(getActivity(), taskList, this);

        taskRecyclerView.setAdapter(taskAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 从隐藏到显示状态
        if (!hidden) {
            // onHiddenChanged fires when a fragment transaction shows or hides the tab, and
            // onResume does not, so the reload here keeps a re-shown tab current.
            requestTaskList();
        }
    }

    private void requestTaskList() {
        LoadingDialog.show(getActivity(), null);
        TaskPageListRequest request = new TaskPageListRequest(getTaskType(), "", "", "true", "2");
        request.execute();
    }

    private void initRecyclerView() {
        taskRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_task_list);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        taskRecyclerView.setLayoutManager(layoutManager);

        // The decoration asks this fragment for each row's header text through
        // GroupNameProvider.getGroupName.
        GroupHeaderDecoration groupHeaderDecoration = GroupHeaderDecoration.Builder.create(this)
                .setHeaderBackgroundColor(getResources().getColor(R.color.gray_f4f4f4))
                .setHeaderHeight(getResources().getDimensionPixelOffset(R.dimen.schedule_search_date_height))
                .setHeaderTextColor(getResources().getColor(R.color.gray_FF808080))
                .setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_13))
                .setTextPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.margin_mid_xxx))
                .build();

        taskRecyclerView.addItemDecoration(groupHeaderDecoration);
    }

    @Override
    public void onItemClick(int position) {
        this.selectedPosition = position;

        TaskDetailBean item = taskList.get(position);
        TaskDetailActivity.start(getActivity(), item.getTaskID());
    }

    @Override
    public void onStatusClick(int position) {
        this.selectedPosition = position;

        TaskDetailBean item = taskList.get(position);
        LoadingDialog.show(getActivity(), getString(R.string.loading), false);

        // Sends the task id and its current finished flag, and the result returns as a
        // TaskStatusEvent to the subclass.
        new FlagTask(item.getTaskID(), item.isFinished()).execute();
    }

    protected void onTaskStatusChanged(TaskStatusEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            //变更成功 删除该项 并刷新
            taskList.remove(selectedPosition);
            taskAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.show(getActivity(), getString(R.string.task_status_changed_failed));
        }
    }

    protected void onTaskListLoaded(TaskListEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            List<TaskDetailBean> items = event.tasks;
            // A successful event with null tasks leaves the list as it is. Otherwise the list is
            // refilled in place, because the adapter holds this same list object.
            if (items != null) {
                taskList.clear();
                taskList.addAll(items);
                // Sorting and counting come before the notify, so getGroupName sees current counts
                // while rows are redrawn.
                sortAndCountTasks();
                taskAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.show(getActivity(), getString(R.string.get_data_failed));
        }
    }

    protected Comparator<TaskDetailBean> taskComparator = new Comparator<TaskDetailBean>() {
        /**
         * 比较截止时间：今天的排在前面，其余按截止时间从晚到早排列
         */
        private int compareByEndTime(TaskDetailBean item1, TaskDetailBean item2) {
            // Each end time must parse as a long, or Long.parseLong throws. If exactly one task
            // ends today, it goes first. Otherwise the later end time goes first: 200 against 100
            // gives res = 100, which returns -1, so the 200 task comes first. Equal times return
            // 0.
            long endTime1 = Long.parseLong(item1.getTaskEndTime());
            long endTime2 = Long.parseLong(item2.getTaskEndTime());
            long res = endTime1 - endTime2;
            boolean isToday1 = TimeUtils.isToday(endTime1);
            boolean isToday2 = TimeUtils.isToday(endTime2);

            if (isToday1 ^ isToday2) {
                //一个今天一个不是
                return isToday1 ? -1 : 1;
            } else if (res == 0) {
                return 0;
            } else {
                return res > 0 ? -1 : 1;
            }
        }

        @Override
        public int compare(TaskDetailBean lhs, TaskDetailBean rhs) {
            return compareByEndTime(lhs, rhs);
        }
    };

    /**
     * 排序任务列表并统计各分组数量
     */
    protected void sortAndCountTasks() {
        Collections.sort(taskList, taskComparator);

        // Each task falls into exactly one bucket: today, after today, or otherwise expired, using
        // the same TimeUtils checks as getGroupName.
        todayCount = 0;
        afterCount = 0;
        expiredCount = 0;
        int taskCount = taskList.size();
        for (int i = 0; i < taskCount; i++) {
            TaskDetailBean item = taskList.get(i);
            long endTime = Long.parseLong(item.getTaskEndTime());
            if (TimeUtils.isToday(endTime)) {
                todayCount++;
            } else if (TimeUtils.isAfterToday(endTime)) {
                afterCount++;
            } else {
                expiredCount++;
            }
        }
    }

    @Override
    public String getGroupName(int position) {
        // Builds a label such as the "today" string followed by " (3)" when todayCount is 3; an
        // empty end time gives null.
        String endTime = taskList.get(position).getTaskEndTime();
        if (!TextUtils.isEmpty(endTime)) {
            long time = Long.parseLong(endTime);
            StringBuffer groupName = new StringBuffer();
            int count = 0;
            if (TimeUtils.isToday(time)) {
                groupName.append(getString(com.zenrinex.avchat.R.string.today));
                count = todayCount;
            } else if (TimeUtils.isAfterToday(time)) {
                groupName.append(getString(R.string.after));
                count = afterCount;
            } else {
                groupName.append(getString(R.string.expired));
                count = expiredCount;
            }
            groupName.append(" (").append(count).append(")");
            return groupName.toString();
        }
        return null;
    }
}
