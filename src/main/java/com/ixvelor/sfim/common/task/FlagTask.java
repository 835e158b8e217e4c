/*
 * Sends an UpdateTaskStatusRequest for one id together with a boolean flag on each execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.UpdateTaskStatusRequest;

public class FlagTask extends BaseTask {
    private String id;
    private boolean flag;

    public FlagTask(String id, boolean flag) {
        this.id = id;
        this.flag = flag;
    }

    @Override
    protected void run() {
        new UpdateTaskStatusRequest(id, flag).execute();
    }
}
