/*
 * Holds an id and sends a MeetingRecordRequest for it every time it runs.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.MeetingRecordRequest;

public class SingleIdTask extends BaseTask {
    private String id;

    public SingleIdTask(String id) {
        this.id = id;
    }

    @Override
    protected void run() {
        new MeetingRecordRequest(id).execute();
    }
}
