/*
 * Wraps one id and sends a MeetingHistoryRequest for it on each execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.MeetingHistoryRequest;

public class DeleteTask extends BaseTask {
    private String id;

    public DeleteTask(String id) {
        this.id = id;
    }

    @Override
    protected void run() {
        new MeetingHistoryRequest(id).execute();
    }
}
