/*
 * Keeps one token string and sends a FollowDeleteUserRequest with it whenever executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.FollowDeleteUserRequest;

public class LogoutTask extends BaseTask {
    private String token;

    public LogoutTask(String token) {
        this.token = token;
    }

    @Override
    protected void run() {
        new FollowDeleteUserRequest(token).execute();
    }
}
