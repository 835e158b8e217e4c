/*
 * Sends an UpdateRecorderRequest with two strings in constructor order, building the same request
 * that LoginTask builds.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.UpdateRecorderRequest;

public class PairTask extends BaseTask {
    private String first;
    private String second;

    public PairTask(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    protected void run() {
        new UpdateRecorderRequest(first, second).execute();
    }
}
