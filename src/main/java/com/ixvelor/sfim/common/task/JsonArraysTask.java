/*
 * Holds two strings and three fastjson arrays, and passes them to a DeleteMeetingUsersRequest when
 * executed.
 */
package com.ixvelor.sfim.common.task;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.sfim.common.http.meeting2.DeleteMeetingUsersRequest;

public class JsonArraysTask extends BaseTask {
    private String first;
    private String second;
    private JSONArray third;
    private JSONArray fourth;
    private JSONArray fifth;

    public JsonArraysTask(String first, String second, JSONArray third, JSONArray fourth, JSONArray fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    protected void run() {
        // The two strings go in swapped, with second ahead of first, while the three arrays keep
        // their constructor order.
        new DeleteMeetingUsersRequest(second, first, third, fourth, fifth).execute();
    }
}
