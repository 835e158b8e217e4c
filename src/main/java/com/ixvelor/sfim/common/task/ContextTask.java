/*
 * Holds an id and, when executed, sends a JudgeTaskRequest built from that id.
 */
package com.ixvelor.sfim.common.task;

import android.content.Context;
import com.ixvelor.sfim.common.http.meeting2.JudgeTaskRequest;

public class ContextTask extends BaseTask {
    private String id;
    private Context context;

    public ContextTask(Context context, String id) {
        this.id = id;
        this.context = context;
    }

    @Override
    protected void run() {
        // A new request is built on every run, so repeated execute calls send the request again.
        new JudgeTaskRequest(id).execute();
    }
}
