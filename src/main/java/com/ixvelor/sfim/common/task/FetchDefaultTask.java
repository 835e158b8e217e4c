/*
 * Sends a new QsUserIdProtocol request, with no arguments, each time it executes.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.QsUserIdProtocol;

public class FetchDefaultTask extends BaseTask {

    @Override
    protected void run() {
        new QsUserIdProtocol().execute();
    }
}
