/*
 * Stores one string and sends a FollowAddUserRequest with it whenever executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.FollowAddUserRequest;

public class SingleNameTask extends BaseTask {
    private String name;

    public SingleNameTask(String name) {
        this.name = name;
    }

    @Override
    protected void run() {
        new FollowAddUserRequest(name).execute();
    }
}
