/*
 * Loads a meeting by id through GetMeetingRequest2, using either an int type or a callback, with
 * the choice made at run time.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.eventbus.meeting.GetMeetingEvent;
import com.ixvelor.sfim.common.http.meeting2.GetMeetingRequest2;

public class StringIntCallbackTask extends BaseTask {
    private String id;
    private int type;
    /**
     * Null unless the callback constructor is used, and a non-null value decides which request
     * form run builds.
     */
    private Callback callback = null;

    public StringIntCallbackTask(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public StringIntCallbackTask(String id, Callback callback) {
        this.id = id;
        // The type is set to 0 here, and run does not use it once a callback is present.
        this.type = 0;
        this.callback = callback;
    }

    @Override
    protected void run() {
        (callback != null ? new GetMeetingRequest2(id, callback)
                : new GetMeetingRequest2(id, type)).execute();
    }

    /**
     * Handler shape handed to GetMeetingRequest2, whose onResult takes a GetMeetingEvent.
     */
    public interface Callback {
        void onResult(GetMeetingEvent event);
    }
}
