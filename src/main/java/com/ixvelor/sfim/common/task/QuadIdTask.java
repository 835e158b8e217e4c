/*
 * Holds four strings and sends a BoardroomUnlockProtocol request with them, in constructor order,
 * when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.BoardroomUnlockProtocol;

public class QuadIdTask extends BaseTask {
    private String first;
    private String second;
    private String third;
    private String fourth;

    public QuadIdTask(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    protected void run() {
        // A fresh request is built per run, so repeated executes send the request again.
        new BoardroomUnlockProtocol(first, second, third, fourth).execute();
    }
}
