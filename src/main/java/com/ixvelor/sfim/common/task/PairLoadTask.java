/*
 * Holds two strings and passes them unchanged, in the same order, to a CancelMeetingRequest when
 * executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.CancelMeetingRequest;

public class PairLoadTask extends BaseTask {
    private String first;
    private String second;

    public PairLoadTask(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    protected void run() {
        new CancelMeetingRequest(first, second).execute();
    }
}
