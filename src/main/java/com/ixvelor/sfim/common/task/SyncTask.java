/*
 * Sends a FollowUserListRequest, which takes no arguments, each time it runs.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.FollowUserListRequest;

public class SyncTask extends BaseTask {

    @Override
    protected void run() {
        new FollowUserListRequest().execute();
    }
}
