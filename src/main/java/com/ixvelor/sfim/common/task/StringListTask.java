/*
 * Holds one id string and sends a MeetingShareRequest with it when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.MeetingShareRequest;

public class StringListTask extends BaseTask {
    private String id;

    public StringListTask(String id) {
        this.id = id;
    }

    @Override
    protected void run() {
        new MeetingShareRequest(id).execute();
    }
}
