/*
 * Gathers three strings and a CallTarget, then sends a PhoneJoinRequest built from them on
 * execute.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.PhoneJoinRequest;
import com.ixvelor.sfim.meeting.model.CallTarget;

public class MeetingFormTask extends BaseTask {
    private String first;
    private String second;
    private String third;
    private CallTarget form;

    public MeetingFormTask(String first, String second, String third, CallTarget form) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.form = form;
    }

    @Override
    protected void run() {
        // The CallTarget is passed first here, ahead of the three strings, which is the reverse of
        // the constructor's placement.
        new PhoneJoinRequest(form, first, second, third).execute();
    }
}
