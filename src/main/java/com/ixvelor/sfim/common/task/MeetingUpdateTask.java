/*
 * Wraps a MeetingListBean and sends an UpdateDraftRequest for it when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.UpdateDraftRequest;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

public class MeetingUpdateTask extends BaseTask {
    /**
     * Held by reference, so edits made before execute are sent with it.
     */
    private MeetingListBean meeting;

    public MeetingUpdateTask(MeetingListBean meeting) {
        this.meeting = meeting;
    }

    @Override
    protected void run() {
        new UpdateDraftRequest(meeting).execute();
    }
}
