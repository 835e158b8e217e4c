/*
 * Sends a TransMeetingRequest built from a stored MeetingListBean on each execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.TransMeetingRequest;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

public class MeetingSaveTask extends BaseTask {
    /**
     * Held by reference, so edits made before execute are included in the request.
     */
    private MeetingListBean meeting;

    public MeetingSaveTask(MeetingListBean meeting) {
        this.meeting = meeting;
    }

    @Override
    protected void run() {
        new TransMeetingRequest(meeting).execute();
    }
}
