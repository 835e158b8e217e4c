/*
 * Sends a FollowMeetingListSimpleRequest for a token plus a start and end time on each execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.FollowMeetingListSimpleRequest;

public class TimedRangeTask extends BaseTask {
    private String token;
    /**
     * The start and end times pass through unchanged, and no order between them is checked here.
     */
    private long startTime;
    private long endTime;

    public TimedRangeTask(String token, long startTime, long endTime) {
        this.token = token;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected void run() {
        new FollowMeetingListSimpleRequest(token, startTime, endTime).execute();
    }
}
