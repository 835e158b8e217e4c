/*
 * Holds a MeetingListBean and passes it to a MeetingUpdateProtocol request when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.MeetingUpdateProtocol;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

public class MeetingListTask extends BaseTask {
    /**
     * Held by reference, so edits made before execute are what get sent.
     */
    private MeetingListBean meeting;

    public MeetingListTask(MeetingListBean meeting) {
        this.meeting = meeting;
    }

    @Override
    protected void run() {
        new MeetingUpdateProtocol(meeting).execute();
    }
}
