/*
 * Fills PendingTaskBaseFragment with task type "0" and hands the two events it receives on the
 * main thread to the base class.
 */
package com.ixvelor.sfim.meeting.fragment;

import com.ixvelor.sfim.common.eventbus.meeting.TaskListFetchEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;

/**
 * 抄送我的
 */
public class TaskSendMeCopyFragment extends PendingTaskBaseFragment {
    @Override
    protected String getTaskType() {
        // Tab for tasks of type "0"; its task list arrives as TaskListFetchEvent.
        return "0";
    }

    /**
     * EventBus finds these handlers by the onEventMainThread name and the event's type, so each
     * one must stay public and keep that name.
     */
    public void onEventMainThread(TaskStatusEvent event) {
        onTaskStatusChanged(event);
    }

    public void onEventMainThread(TaskListFetchEvent event) {
        onTaskListLoaded(event);
    }
}
