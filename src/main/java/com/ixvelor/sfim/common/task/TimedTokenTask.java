/*
 * Sends a FollowMeetingListRequest for a token plus a start and end time each time it runs.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.FollowMeetingListRequest;

public class TimedTokenTask extends BaseTask {
    private String token;
    /**
     * The times are forwarded as given, and this class checks no order or range on them.
     */
    private long startTime;
    private long endTime;

    public TimedTokenTask(String token, long startTime, long endTime) {
        this.token = token;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected void run() {
        new FollowMeetingListRequest(token, startTime, endTime).execute();
    }
}
