/*
 * Task tab that requests type "1" and passes TaskExecutionEvent lists and TaskStatusEvent results
 * to the base class's handlers.
 */
package com.ixvelor.sfim.meeting.fragment;

import com.ixvelor.sfim.common.eventbus.meeting.TaskExecutionEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;

/**
 * 我的执行
 */
public class TaskMyExecutionFragment extends PendingTaskBaseFragment{
    @Override
    protected String getTaskType() {
        return "1";
    }

    public void onEventMainThread(TaskExecutionEvent event) {
        onTaskListLoaded(event);
    }

    public void onEventMainThread(TaskStatusEvent event) {
        onTaskStatusChanged(event);
    }
}
