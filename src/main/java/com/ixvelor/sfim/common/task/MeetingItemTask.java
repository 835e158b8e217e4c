/*
 * Sends a CreateTaskRequest for one ScheduleInfoBean each time it runs.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.CreateTaskRequest;
import com.ixvelor.sfim.meeting.model.ScheduleInfoBean;

public class MeetingItemTask extends BaseTask {
    /**
     * The same bean instance is passed again on repeated executes.
     */
    private ScheduleInfoBean item;

    public MeetingItemTask(ScheduleInfoBean item) {
        this.item = item;
    }

    @Override
    protected void run() {
        new CreateTaskRequest(item).execute();
    }
}
