/*
 * Stores three strings and, when executed, sends a DeleteParticipatorsRequest built from the first
 * two, in order.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.DeleteParticipatorsRequest;

public class TripleNameTask extends BaseTask {
    private String first;
    private String second;
    private String third;

    public TripleNameTask(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    protected void run() {
        new DeleteParticipatorsRequest(first, second).execute();
    }
}
