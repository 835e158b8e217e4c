/*
 * Sends a GetMeetingRequest for its value on each run.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.GetMeetingRequest;

public class PublicStringTask extends BaseTask {
    /**
     * Public and read at run time, so changing it after construction changes what is sent.
     */
    public String value;

    public PublicStringTask(String value) {
        this.value = value;
    }

    @Override
    protected void run() {
        new GetMeetingRequest(value).execute();
    }
}
