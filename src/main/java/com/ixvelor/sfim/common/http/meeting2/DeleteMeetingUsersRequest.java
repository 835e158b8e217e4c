/*
 * Removes participants from a meeting by POSTing the meeting id together with one combined users
 * array, then reports the result as a DeleteUserEvent on the default EventBus. The constructor
 * holds the three arrays until packData merges them through FileListParser.mergeArrays into that
 * single array. The from value is never sent. It comes back in the event's account field on
 * success, which lets a subscriber match the reply to its caller.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.DeleteUserEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 删除会议参会人员
 */
public class DeleteMeetingUsersRequest extends BaseHttpRequest {

    private String meetingId;

    /**
     * Caller-supplied tag that is only echoed back in the event, never sent to the server.
     */
    private String sourceTag;

    private JSONArray deletedUsers;
    private JSONArray deletedDepartments;
    private JSONArray deletedGroups;

    /**
     * The arrays are stored by reference, so their contents are read when packData runs.
     */
    public DeleteMeetingUsersRequest(String from, String meetingId, JSONArray addedUsers, JSONArray addedDepartments, JSONArray addedGroups) {

        this.meetingId = meetingId;
        this.sourceTag = from;


        this.deletedUsers = addedUsers;
        this.deletedDepartments = addedDepartments;
        this.deletedGroups = addedGroups;

        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/delete/user";
    }


    @Override
    public void packData() {
        super.packData();
        JSONObject object = new JSONObject();
        object.put("meetingId", meetingId);
        // Users, departments and groups all go to the server under the single users key.
        object.put("users", FileListParser.mergeArrays(deletedUsers, deletedDepartments, deletedGroups));
        params.putJsonParams(object.toJSONString());
        mMethod = 1; // POST
        mContentType = 1; // JSON
        mCallback = new DeleteMeetingUsersCallback();
    }


    class DeleteMeetingUsersCallback extends HttpCallback {


        @Override
        public void onFailure(int errorNo, String strMsg) {

            // On transport failure only the error text is set; account stays unset.
            DeleteUserEvent event = new DeleteUserEvent();
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {

            DeleteUserEvent event = new DeleteUserEvent();

            try {
                String res = new String(t);
                JSONObject json = JSON.parseObject(res);
                // If parsing throws or yields null, the exception lands in the catch and the event
                // is posted as a failure.
                if (TextUtils.equals(json.getString("result"), "Y")) {
                    event.success = true;
                    // The caller's tag is returned only on success.
                    event.account = sourceTag;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(DeleteMeetingUsersRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
