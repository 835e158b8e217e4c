/*
 * Keeps one string and sends a ShareDeleteUserRequest with it on each execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.ShareDeleteUserRequest;

public class SingleValueTask extends BaseTask {
    private String value;

    public SingleValueTask(String value) {
        this.value = value;
    }

    @Override
    protected void run() {
        new ShareDeleteUserRequest(value).execute();
    }
}
