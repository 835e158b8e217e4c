/*
 * Holds a meeting id and, on execute, sends a CheckMeetingCancelRequest for it.
 */
package com.ixvelor.sfim.common.task;

import android.content.Context;
import com.ixvelor.sfim.common.http.meeting2.CheckMeetingCancelRequest;

public class ContextStringTask extends BaseTask {
    private String id;
    private Context context;

    /**
     * The id is forwarded as given; a null id reaches the request unchanged.
     */
    public ContextStringTask(Context context, String id) {
        this.id = id;
        this.context = context;
    }

    @Override
    protected void run() {
        new CheckMeetingCancelRequest(id).execute();
    }
}
