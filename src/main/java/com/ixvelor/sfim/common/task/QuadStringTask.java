/*
 * Stores four strings and passes them in the same order to a RoomLockRequest on execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.RoomLockRequest;

public class QuadStringTask extends BaseTask {
    private String first;
    private String second;
    private String third;
    private String fourth;

    public QuadStringTask(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    protected void run() {
        // Each execute builds and sends a new request from the stored values.
        new RoomLockRequest(first, second, third, fourth).execute();
    }
}
