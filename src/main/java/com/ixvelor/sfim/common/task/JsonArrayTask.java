/*
 * Bundles three fastjson arrays and a type string, then hands them in that order to an
 * AddMeetingUsersRequest on execute.
 */
package com.ixvelor.sfim.common.task;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.sfim.common.http.meeting2.AddMeetingUsersRequest;

public class JsonArrayTask extends BaseTask {
    private JSONArray first;
    private JSONArray second;
    private JSONArray third;
    private String type;

    /**
     * The arrays are stored by reference, so changes made to them before execute are what the
     * request receives.
     */
    public JsonArrayTask(JSONArray first, JSONArray second, JSONArray third, String type) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.type = type;
    }

    @Override
    protected void run() {
        new AddMeetingUsersRequest(first, second, third, type).execute();
    }
}
