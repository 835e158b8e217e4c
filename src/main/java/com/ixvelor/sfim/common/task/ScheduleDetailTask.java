/*
 * Wraps a ScheduleDetailBean and sends a ScheduleCreateProtocol request built from it when
 * executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.ScheduleCreateProtocol;
import com.ixvelor.sfim.meeting.model.ScheduleDetailBean;

public class ScheduleDetailTask extends BaseTask {
    /**
     * Held by reference, so changes made before execute are included.
     */
    private ScheduleDetailBean detail;

    public ScheduleDetailTask(ScheduleDetailBean detail) {
        this.detail = detail;
    }

    @Override
    protected void run() {
        new ScheduleCreateProtocol(detail).execute();
    }
}
