/*
 * Shows a paged list of finished tasks in a RecyclerView and lets the user open a task or change
 * its status. Subclasses choose the task type and forward their list and status events to
 * handleTaskList and handleStatusChanged. onResume and onHiddenChanged restart from page 1.
 * Scrolling down to the bottom fetches the next page while hasMore is set and no request is in
 * flight. Replies are merged by task ID, and a successful status change drops the tapped row and
 * fetches the last loaded page again.
 */
package com.ixvelor.sfim.meeting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.meeting.TaskListEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.meeting.TaskPageListRequest;
import com.ixvelor.sfim.common.task.FlagTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.adapter.TaskListAdapter;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：已完成任务列表父类
 */
public class FinishedTaskBaseFragment extends TFragment implements TaskListAdapter.TaskListListener {

    private View rootView;
    private RecyclerView recyclerView;

    protected TaskListAdapter adapter;
    protected List<TaskDetailBean> tasks;

    /**
     * True while a page request is outstanding. It is set by the scroll listener and onResume, and
     * cleared when handleTaskList runs.
     */
    private boolean loading;
    protected int selectedPosition = 0;
    /**
     * Next page to request. handleTaskList moves it forward after each reply, and
     * handleStatusChanged moves it back by one.
     */
    protected int pageIndex = 1;
    protected boolean hasMore = true;

    /**
     * Adds only tasks whose ID is not already listed, so a page fetched twice does not duplicate
     * rows. Nothing happens for a null or empty page.
     */
    private void addTasks(List<TaskDetailBean> sourceTasks) {
        if (sourceTasks == null || sourceTasks.isEmpty())
            return;

        int count = sourceTasks.size();
        for (int i = 0; i < count; i++) {
            TaskDetailBean task = sourceTasks.get(i);
            if (!containsTask(task))
                tasks.add(task);
        }
    }

    /**
     * Linear scan by task ID. TextUtils.equals also treats two null IDs as a match.
     */
    private boolean containsTask(TaskDetailBean task) {
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(tasks.get(i).getTaskID(), task.getTaskID()))
                return true;
        }
        return false;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_task_list);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initAdapter() {
        tasks = new ArrayList<>();
        adapter = new TaskListAdapter(getActivity(), tasks, this);
        recyclerView.setAdapter(adapter);
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!loading && hasMore) {
                    // Fires only when the list cannot scroll further down and the user scrolled
                    // downward, meaning dy is above 0.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1) && dy > 0) {
                        loading = true;
                        requestTasks();
                    }
                }
            }
        });
    }

    private void requestTasks() {
        LoadingDialog.show(getActivity(), null);
        // Requests 20 tasks per page at the current pageIndex.
        new TaskPageListRequest(getTaskType(), String.valueOf(20), String.valueOf(pageIndex), "false", "1").execute();
    }

    protected String getTaskType() {
        return null;
    }

    /**
     * selectedPosition must still point at the tapped row when the reply arrives. Example: with
     * two pages loaded, pageIndex is 3; after the removal it becomes 2 and page 2 is fetched
     * again, and addTasks skips rows that are already present.
     */
    protected void handleStatusChanged(TaskStatusEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            tasks.remove(selectedPosition);
            adapter.notifyDataSetChanged();
            pageIndex--;
            requestTasks();
        } else
            ToastUtil.show(getActivity(), getString(R.string.task_status_changed_failed));
    }

    /**
     * On page 1 the list is replaced rather than extended. hasMore is cleared once the list holds
     * at least event.count tasks; with a count of 45, the third page brings the list to 45 and
     * paging stops. A null task list leaves everything unchanged except loading.
     */
    protected void handleTaskList(TaskListEvent event) {
        LoadingDialog.dismiss();
        loading = false;
        if (event.success) {
            if (event.tasks != null) {
                if (pageIndex == 1)
                    tasks.clear();
                addTasks(event.tasks);
                adapter.notifyDataSetChanged();
                pageIndex++;
                if (tasks.size() >= event.count)
                    hasMore = false;
                else
                    hasMore = true;
            }
        } else
            ToastUtil.show(getActivity(), getString(R.string.get_data_failed));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_list, null);
        initRecyclerView();
        initAdapter();
        addScrollListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Becoming visible again reloads from page 1, but does not set loading.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            pageIndex = 1;
            hasMore = true;
            requestTasks();
        }

    }

    @Override
    public void onItemClick(int position) {
        selectedPosition = position;
        TaskDetailBean task = tasks.get(position);
        TaskDetailActivity.start(getActivity(), task.getTaskID());
    }

    @Override
    public void onResume() {
        super.onResume();
        pageIndex = 1;
        hasMore = true;
        loading = true;
        requestTasks();
    }

    @Override
    public void onStatusClick(int position) {
        // The tapped task's ID and its current finished state are passed to FlagTask.
        selectedPosition = position;
        TaskDetailBean task = tasks.get(position);
        LoadingDialog.show(getActivity(), getString(R.string.loading), false);
        new FlagTask(task.getTaskID(), task.isFinished()).execute();
    }
}
