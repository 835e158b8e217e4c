/*
 * Task tab that requests type "2" and passes TaskListPageEvent lists and TaskStatusEvent results
 * to the base class's handlers.
 */
package com.ixvelor.sfim.meeting.fragment;

import com.ixvelor.sfim.common.eventbus.meeting.TaskListPageEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;

/**
 * 我的发布
 */
public class TaskMyPublishedFragment extends PendingTaskBaseFragment {
    @Override
    protected String getTaskType() {
        return "2";
    }


    public void onEventMainThread(TaskStatusEvent event) {
        onTaskStatusChanged(event);
    }

    public void onEventMainThread(TaskListPageEvent event) {
        onTaskListLoaded(event);
    }
}
