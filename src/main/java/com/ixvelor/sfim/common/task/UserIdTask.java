/*
 * Keeps a user id and sends a BoardroomListRequest for it each time it executes.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.BoardroomListRequest;

public class UserIdTask extends BaseTask {
    private String userId;

    public UserIdTask(String userId) {
        this.userId = userId;
    }

    @Override
    protected void run() {
        new BoardroomListRequest(userId).execute();
    }
}
