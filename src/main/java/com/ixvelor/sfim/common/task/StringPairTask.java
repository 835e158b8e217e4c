/*
 * Stores three strings and, on execute, sends a CancelCycleRequest built from the first and third,
 * in that order.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.CancelCycleRequest;

public class StringPairTask extends BaseTask {
    private String first;
    private String second;
    private String third;

    public StringPairTask(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    protected void run() {
        new CancelCycleRequest(first, third).execute();
    }
}
