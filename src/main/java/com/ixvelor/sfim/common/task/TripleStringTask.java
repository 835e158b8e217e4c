/*
 * Holds three strings and sends a JoinMeetingRequest built from them on execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.JoinMeetingRequest;

public class TripleStringTask extends BaseTask {
    private String first;
    private String second;
    private String third;

    public TripleStringTask(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    protected void run() {
        // The third string is passed first, followed by first and then second.
        new JoinMeetingRequest(third, first, second).execute();
    }
}
