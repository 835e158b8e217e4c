/*
 * Stores two strings and sends a RemindRecordRequest with them, in constructor order, on execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.RemindRecordRequest;

public class PairIdTask extends BaseTask {
    private String first;
    private String second;

    public PairIdTask(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    protected void run() {
        new RemindRecordRequest(first, second).execute();
    }
}
