/*
 * Carries five strings and passes them to a TaskPageRequest in constructor order when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.TaskPageRequest;

public class FiveFieldTask extends BaseTask {
    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;

    public FiveFieldTask(String first, String second, String third, String fourth, String fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    protected void run() {
        // The argument order matches the constructor exactly, so callers must supply values in the
        // order the request takes them.
        new TaskPageRequest(first, second, third, fourth, fifth).execute();
    }
}
