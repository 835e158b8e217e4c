/*
 * Wraps one MeetingListBean and, when executed, sends a CreateDraftRequest built from it.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.CreateDraftRequest;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

public class MeetingFetchTask extends BaseTask {
    /**
     * The bean is held by reference, so edits made before execute are included.
     */
    private MeetingListBean meeting;

    public MeetingFetchTask(MeetingListBean meeting) {
        this.meeting = meeting;
    }

    @Override
    protected void run() {
        new CreateDraftRequest(meeting).execute();
    }
}
