/*
 * Holds a ScheduleInfoBean and sends an UpdateTaskRequest built from it when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.UpdateTaskRequest;
import com.ixvelor.sfim.meeting.model.ScheduleInfoBean;

public class MeetingItemDeleteTask extends BaseTask {
    /**
     * Kept by reference, so field changes made before execute are what the request sees.
     */
    private ScheduleInfoBean item;

    public MeetingItemDeleteTask(ScheduleInfoBean item) {
        this.item = item;
    }

    @Override
    protected void run() {
        new UpdateTaskRequest(item).execute();
    }
}
