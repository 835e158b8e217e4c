/*
 * Holds an id and sends a ScheduleDeleteProtocol request for it when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.ScheduleDeleteProtocol;

public class IdTask extends BaseTask {
    private String id;

    public IdTask(String id) {
        this.id = id;
    }

    @Override
    protected void run() {
        new ScheduleDeleteProtocol(id).execute();
    }
}
