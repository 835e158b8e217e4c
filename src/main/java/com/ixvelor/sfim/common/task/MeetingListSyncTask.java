/*
 * Sends a CreateMeetingRequest for one MeetingListBean every time it executes.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.CreateMeetingRequest;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

public class MeetingListSyncTask extends BaseTask {
    /**
     * Held by reference, so edits made before execute are included.
     */
    private MeetingListBean meeting;

    public MeetingListSyncTask(MeetingListBean meeting) {
        this.meeting = meeting;
    }

    @Override
    protected void run() {
        new CreateMeetingRequest(meeting).execute();
    }
}
