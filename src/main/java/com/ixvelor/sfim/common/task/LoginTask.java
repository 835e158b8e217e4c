/*
 * Stores two strings and, on execute, forwards them in the same order to an UpdateRecorderRequest.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.UpdateRecorderRequest;

public class LoginTask extends BaseTask {
    private String username;
    private String password;

    public LoginTask(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected void run() {
        // A new request is created per call, so each execute sends again.
        new UpdateRecorderRequest(username, password).execute();
    }
}
