/*
 * Sends three groups of users to be added to a meeting and reports the outcome as an
 * AddMeetingUsersEvent on the default EventBus. The constructor fixes the target URL. packData
 * builds a JSON body from the meeting id and the merged user arrays, then installs the callback.
 * The callback turns either a transport failure or the server's result flag into a single posted
 * event.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.AddMeetingUsersEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class AddMeetingUsersRequest extends BaseHttpRequest {

    private String meetingId;
	private JSONArray firstUsers;
	private JSONArray secondUsers;
	private JSONArray thirdUsers;

    public AddMeetingUsersRequest(JSONArray firstUsers, JSONArray secondUsers, JSONArray thirdUsers, String meetingId) {
		this.meetingId = meetingId;
		this.firstUsers = firstUsers;
		this.secondUsers = secondUsers;
		this.thirdUsers = thirdUsers;
        // The base address is read once, here at construction, so a request built before the
        // current operator changes still targets the earlier server.
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/add/user";
    }

    @Override
    public void packData() {
        super.packData();

        // Body shape: {"meetingId": ..., "users": [...]}, where users is whatever array
        // mergeArrays builds from the three groups.
        JSONObject draft = new JSONObject();
        draft.put("meetingId", meetingId);

		// The order of the three arrays matches the parameter order of mergeArrays.
		draft.put("users",  FileListParser.mergeArrays(firstUsers, secondUsers, thirdUsers));

        params.putJsonParams(draft.toJSONString());

        mMethod = 1;
        mContentType = 1;
        mCallback = new AddMeetingUsersCallback();
    }

    class AddMeetingUsersCallback extends HttpCallback {
    	
        @Override
        public void onFailure(int errorNo, String strMsg) {
			// On a transport failure only the message is filled in; success is left at the event's
			// default value.
			AddMeetingUsersEvent eve = new AddMeetingUsersEvent();
			eve.message = strMsg;
			
            EventBus.getDefault().post(eve);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
        	AddMeetingUsersEvent eve = new AddMeetingUsersEvent();

            // Decoded with the platform default charset.
            String str = new String(t);
            
            try {
                JSONObject jData = JSON.parseObject(str);
                // Only an exact "Y" in result counts as success; a missing result or any other
                // value gives false.
                if (TextUtils.equals(jData.getString("result"), "Y")) {
                	eve.success = true;
                } else {
                	eve.success = false;
                }
            } catch (Exception e) {
                Logger2.error(AddMeetingUsersRequest.class, "Exception.", e);
                eve.success = false;
            } finally {
                // Posting in finally gives one event per reply, including a reply whose body
                // cannot be parsed.
                EventBus.getDefault().post(eve);
            }
        }
    }

}
