/*
 * Sends a ShareAddUserRequest for a list of ids each time it executes.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.ShareAddUserRequest;
import java.util.List;

public class StringListLoadTask extends BaseTask {
    private List<String> ids;

    public StringListLoadTask(List<String> ids) {
        // The list is kept by reference, so edits made before execute are seen.
        this.ids = ids;
    }

    @Override
    protected void run() {
        new ShareAddUserRequest(ids).execute();
    }
}
