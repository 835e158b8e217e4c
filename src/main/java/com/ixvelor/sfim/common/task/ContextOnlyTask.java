/*
 * Sends a ShareUserListRequest, which takes no arguments, each time the task is executed.
 */
package com.ixvelor.sfim.common.task;

import android.content.Context;
import com.ixvelor.sfim.common.http.meeting2.ShareUserListRequest;

public class ContextOnlyTask extends BaseTask {
    private Context context;

    /**
     * The Context is only stored here.
     */
    public ContextOnlyTask(Context context) {
        this.context = context;
    }

    @Override
    protected void run() {
        new ShareUserListRequest().execute();
    }
}
