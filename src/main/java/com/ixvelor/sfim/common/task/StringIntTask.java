/*
 * Sends a CheckRecorderRequest for an id, using either an int type or a callback, with the choice
 * made when run executes.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.eventbus.meeting.CheckRecorderEvent;
import com.ixvelor.sfim.common.http.meeting2.CheckRecorderRequest;

public class StringIntTask extends BaseTask {
    private String id;
    private int type;
    /**
     * Stays null unless the callback constructor runs, and while it is null, run uses the
     * id-and-type form.
     */
    private Callback callback;

    public StringIntTask(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public StringIntTask(String id, Callback callback) {
        this.id = id;
        // The type is fixed at 0 here because run ignores it when a callback is set.
        this.type = 0;
        this.callback = callback;
    }

    @Override
    protected void run() {
        (callback != null ? new CheckRecorderRequest(id, callback) : new CheckRecorderRequest(id, type)).execute();
    }

    /**
     * Handler shape passed to CheckRecorderRequest, whose onResult takes a CheckRecorderEvent.
     */
    public interface Callback {
        void onResult(CheckRecorderEvent event);
    }
}
