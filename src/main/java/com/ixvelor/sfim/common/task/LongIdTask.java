/*
 * Holds a long value and sends a MeetingsByDateRequest with it on each execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.MeetingsByDateRequest;

public class LongIdTask extends BaseTask {
    private long id;

    public LongIdTask(long id) {
        this.id = id;
    }

    @Override
    protected void run() {
        new MeetingsByDateRequest(id).execute();
    }
}
