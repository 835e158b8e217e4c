/*
 * Holds an id and sends a GetTaskRequest for it on every execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.GetTaskRequest;

public class MeetingItemUploadTask extends BaseTask {
    private String id;

    public MeetingItemUploadTask(String id) {
        this.id = id;
    }

    @Override
    protected void run() {
        new GetTaskRequest(id).execute();
    }
}
