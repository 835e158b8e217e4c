/*
 * Keeps one id and sends a CancelDraftRequest for it whenever executed.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.CancelDraftRequest;

public class FetchTask extends BaseTask {
    private String id;

    public FetchTask(String id) {
        this.id = id;
    }

    @Override
    protected void run() {
        new CancelDraftRequest(id).execute();
    }
}
