/*
 * Sends a TaskAddParticipatorsRequest built from an id and a list of strings.
 */
package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.http.meeting2.TaskAddParticipatorsRequest;
import java.util.List;

public class ListSubmitTask extends BaseTask {
    private String id;
    private List<String> list;
    private List<String> otherList;

    public ListSubmitTask(String id, List<String> list, List<String> otherList) {
        this.id = id;
        // The list is stored by reference, so edits made to it before execute are seen by the
        // request.
        this.list = list;
        this.otherList = otherList;
    }

    @Override
    protected void run() {
        new TaskAddParticipatorsRequest(id, list).execute();
    }
}
