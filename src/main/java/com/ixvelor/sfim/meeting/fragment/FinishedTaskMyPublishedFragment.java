/*
 * Lists finished tasks of type "2". MyPublishedTaskEvent replies go to the base class's
 * handleTaskList and TaskStatusEvent replies go to handleStatusChanged, while the fragment is
 * registered.
 */
package com.ixvelor.sfim.meeting.fragment;

import com.ixvelor.sfim.common.eventbus.meeting.MyPublishedTaskEvent;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;

/**
 * 类说明：我发布的
 */
public class FinishedTaskMyPublishedFragment extends FinishedTaskBaseFragment {

    @Override
    protected String getTaskType() {
        return "2";
    }

    public void onEventMainThread(TaskStatusEvent event) {
        handleStatusChanged(event);
    }

    public void onEventMainThread(MyPublishedTaskEvent event) {
        handleTaskList(event);
    }
}
