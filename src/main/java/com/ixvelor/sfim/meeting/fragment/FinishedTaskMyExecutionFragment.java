/*
 * Lists finished tasks of type "1". MyExecutionTaskEvent replies go to the base class's
 * handleTaskList and TaskStatusEvent replies go to handleStatusChanged, while the fragment is
 * registered.
 */
package com.ixvelor.sfim.meeting.fragment;

import com.ixvelor.sfim.common.eventbus.meeting.MyExecutionTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;

/**
 * 类说明：我执行的
 */
public class FinishedTaskMyExecutionFragment extends FinishedTaskBaseFragment {

    @Override
    protected String getTaskType() {
        return "1";
    }

    public void onEventMainThread(TaskStatusEvent event) {
        handleStatusChanged(event);
    }

    public void onEventMainThread(MyExecutionTaskEvent event) {
        handleTaskList(event);
    }
}
