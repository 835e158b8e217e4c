/*
 * Lists finished tasks of type "0". SendMeCopyTaskEvent replies go to the base class's
 * handleTaskList and TaskStatusEvent replies go to handleStatusChanged, while the fragment is
 * registered.
 */
package com.ixvelor.sfim.meeting.fragment;

import com.ixvelor.sfim.common.eventbus.meeting.SendMeCopyTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;

/**
 * 类说明：发给我的抄送
 */
public class FinishedTaskSendMeCopyFragment extends FinishedTaskBaseFragment {

    @Override
    protected String getTaskType() {
        return "0";
    }

    public void onEventMainThread(TaskStatusEvent event) {
        handleStatusChanged(event);
    }

    public void onEventMainThread(SendMeCopyTaskEvent event) {
        handleTaskList(event);
    }
}
