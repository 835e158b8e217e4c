/*
 * Sends a ScheduleByDateProtocol request built from a long id and a boolean flag each time it
 * runs.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.ScheduleByDateProtocol;

public class LongFlagTask extends BaseTask {
    private long id;
    private boolean flag;

    public LongFlagTask(long id, boolean flag) {
        this.id = id;
        this.flag = flag;
    }

    @Override
    protected void run() {
        new ScheduleByDateProtocol(id, flag).execute();
    }
}
