/*
 * Keeps one string and sends a CancelTaskRequest with it whenever executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.CancelTaskRequest;

public class NameTask extends BaseTask {
    private String name;

    public NameTask(String name) {
        this.name = name;
    }

    @Override
    protected void run() {
        new CancelTaskRequest(name).execute();
    }
}
