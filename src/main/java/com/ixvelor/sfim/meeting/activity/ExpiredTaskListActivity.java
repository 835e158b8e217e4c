/*
 * Shows the expired schedule tasks passed to start, converted to TaskDetailBean rows for
 * TaskListAdapter. Tapping a row opens its detail. Tapping its status asks for confirmation and
 * starts a FlagTask, and the outcome arrives as a TaskStatusEvent on the EventBus. pendingPosition
 * carries the tapped row from onStatusClick to onEventMainThread, which removes that row on
 * success or shows a toast on failure.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;
import com.ixvelor.sfim.common.task.FlagTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.adapter.TaskListAdapter;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;
import com.ixvelor.sfim.schedule.bean.ScheduleTaskBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpiredTaskListActivity extends TActionBarActivity implements TaskListAdapter.TaskListListener{

	private RecyclerView recyclerView;
	private LinearLayout emptyLayout;

	private TaskListAdapter adapter;
	/**
	 * Row whose status change is waiting for its TaskStatusEvent; a second status tap before the
	 * event arrives overwrites it.
	 */
	private int pendingPosition;

	private List<TaskDetailBean> expiredTasks;

	/**
	 * Does nothing for a null or empty list, so the screen only opens with at least one task. The
	 * list is cast to Serializable to travel in the intent.
	 */
	public static void start(Context context, List<ScheduleTaskBean> expiredTaskList) {
		if(expiredTaskList != null && !expiredTaskList.isEmpty()) {
			Intent intent = new Intent(context, ExpiredTaskListActivity.class);
			intent.putExtra("expired_task_list", (Serializable) expiredTaskList);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expired_task);

		// Stays registered for the screen's whole life so onEventMainThread receives status
		// results; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		loadTasksFromIntent();
		initViews();
		setupRecyclerView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Maps each ScheduleTaskBean onto a TaskDetailBean. A task status of "1" counts as finished,
	 * and the end time is stored as its string form.
	 */
	private void loadTasksFromIntent() {
		List<ScheduleTaskBean> expiredTaskList = (List<ScheduleTaskBean>) getIntent().getSerializableExtra("expired_task_list");
		int size = expiredTaskList.size();
		expiredTasks = new ArrayList<>();
		for(int i = 0; i < size; ++i) {
			ScheduleTaskBean task = expiredTaskList.get(i);
			TaskDetailBean taskBean = new TaskDetailBean();
			taskBean.setTaskID(task.getScheduleId());
			taskBean.setTaskCreator(task.getCreator());
			taskBean.setCreatorName(task.getCreatorName());
			boolean isFinished = TextUtils.equals("1", task.getTaskStatus());
			taskBean.setFinished(isFinished);
			taskBean.setTaskTitle(task.getScheduleTitle());
			taskBean.setTaskEndTime(String.valueOf(task.getScheduleEndTime()));
			taskBean.setTaskExigenceLevel(task.getUrgencyLevel());
			expiredTasks.add(taskBean);
		}
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.rv_expired_task);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_expired_task_no_data);
	}

	private void setupRecyclerView() {
		adapter = new TaskListAdapter(this, expiredTasks, this);
		adapter.setShowRole(false);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		updateEmptyState();
	}

	private void updateEmptyState() {
		if (expiredTasks == null || expiredTasks.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(int position) {
		TaskDetailBean bean = expiredTasks.get(position);
		TaskDetailActivity.start(this, bean.getTaskID());
	}

	@Override
	public void onStatusClick(final int position) {
		pendingPosition = position;
		final TaskDetailBean task = expiredTasks.get(position);
		// The tip asks either to redo a finished task or to finish an open one, and the FlagTask
		// starts only on confirm.
		DialogHelper.showSimpleTipDialog(this,getString(task.isFinished()? R.string.task_redo_tip: R.string.task_finish_tip), new DialogHelper.ConfirmListener() {
			@Override
			public void onConfirm(String result) {updateTaskStatus(task);}
		});
	}

	/**
	 * 通知后台修改任务完成状态
	 */
	private void updateTaskStatus(TaskDetailBean taskBean) {
		LoadingDialog.show(this, getString(R.string.loading), false);
		// Passes the task's current finished flag. The loading dialog stays up until the event
		// handler dismisses it.
		new FlagTask(taskBean.getTaskID(), taskBean.isFinished()).execute();
	}

	/**
	 * EventBus delivers this on the main thread. On success the task leaves the list, and the
	 * empty view appears once no tasks remain. On failure the event's message is shown, or a
	 * default text when that message is empty.
	 */
	public void onEventMainThread(TaskStatusEvent event) {
		LoadingDialog.dismiss();
		if(event.success) {
			expiredTasks.remove(pendingPosition);
			adapter.notifyDataSetChanged();
			updateEmptyState();
		} else {
			CommonHelper.showToast(this, TextUtils.isEmpty(event.message) ? getString(R.string.task_status_changed_failed) : event.message);
		}
	}
}
