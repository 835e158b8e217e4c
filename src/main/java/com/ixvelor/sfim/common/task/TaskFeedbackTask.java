/*
 * Wraps a TaskFeedBackBean and sends an AddFeedbackRequest built from it when executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.AddFeedbackRequest;
import com.ixvelor.sfim.meeting.model.TaskFeedBackBean;

public class TaskFeedbackTask extends BaseTask {
    /**
     * Held by reference, so edits made before execute are sent.
     */
    private TaskFeedBackBean feedback;

    public TaskFeedbackTask(TaskFeedBackBean feedback) {
        this.feedback = feedback;
    }

    @Override
    protected void run() {
        new AddFeedbackRequest(feedback).execute();
    }
}
