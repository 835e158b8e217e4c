/*
 * Holds a token string and sends a ScheduleGetProtocol request with it whenever executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.ScheduleGetProtocol;

public class TokenTask extends BaseTask {
    private String token;

    public TokenTask(String token) {
        this.token = token;
    }

    @Override
    protected void run() {
        new ScheduleGetProtocol(token).execute();
    }
}
