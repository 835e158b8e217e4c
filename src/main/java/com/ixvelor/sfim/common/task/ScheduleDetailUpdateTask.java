/*
 * Wraps a ScheduleDetailBean and sends a ScheduleUpdateProtocol request built from it when
 * executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.ScheduleUpdateProtocol;
import com.ixvelor.sfim.meeting.model.ScheduleDetailBean;

public class ScheduleDetailUpdateTask extends BaseTask {
    /**
     * Held by reference, so changes made before execute are included.
     */
    private ScheduleDetailBean detail;

    public ScheduleDetailUpdateTask(ScheduleDetailBean detail) {
        this.detail = detail;
    }

    @Override
    protected void run() {
        new ScheduleUpdateProtocol(detail).execute();
    }
}
