/*
 * Wraps a MeetingListBean and sends an UpdateCycleRequest built from it when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.UpdateCycleRequest;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

public class MeetingListCacheTask extends BaseTask {
    /**
     * Held by reference, so later edits made before execute are sent.
     */
    private MeetingListBean meeting;

    public MeetingListCacheTask(MeetingListBean meeting) {
        this.meeting = meeting;
    }

    @Override
    protected void run() {
        new UpdateCycleRequest(meeting).execute();
    }
}
