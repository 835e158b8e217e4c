/*
 * Creates a meeting by POSTing a JSON description built from a MeetingListBean, then reports the
 * result as a MeetingModifyEvent of type CREATE on the default EventBus. The constructor captures
 * the bean, but packData is what reads it, so changes made to the bean before packData runs end up
 * in the body. packData copies the meeting fields and turns each joiner into a user object. It
 * then builds a comma-joined list of work numbers from those objects and adds cycle details only
 * for recurring meetings. On success the server-assigned meeting id is copied into the event.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingModifyEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class CreateMeetingRequest extends BaseHttpRequest {

    private MeetingListBean meeting;

    public CreateMeetingRequest(MeetingListBean meeting) {
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/app/create";
        this.meeting = meeting;
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("meetingName", meeting.getMeetingName());
        jsonObject.put("expectedStartTime", meeting.getExpectedStartTime());
        jsonObject.put("expectedEndTime", meeting.getExpectedEndTime());
        jsonObject.put("meetingType", meeting.getMeetingType());
        // The bean's meeting action is sent under the key meetingMode.
        jsonObject.put("meetingMode", meeting.getMeetingAction());
        jsonObject.put("meetingRoom", meeting.getMeetingRoom());
        jsonObject.put("memo", meeting.getMemo());

        // Joiner order is kept: each ParticipantsBean becomes one user object in the same
        // position, so the work number list below follows that order. getJoiners() must not return
        // null, or size() throws.
        JSONArray userArray = new JSONArray();
        for (int i = 0; i < meeting.getJoiners().size(); i++) {
            ParticipantsBean bean = meeting.getJoiners().get(i);
            JSONObject userObj = new JSONObject();
            userObj.put("userName", bean.getName());
            // Null or empty account and sign values are replaced with "" and "0", so these keys
            // never carry null. A required participant is sent as "Y", otherwise "N".
            userObj.put("workNumber", TextUtils.isEmpty(bean.getAccount()) ? "" : bean.getAccount());
            userObj.put("userSign", TextUtils.isEmpty(bean.getUserSign()) ? "0" : bean.getUserSign());
            userObj.put("givenSign", bean.isRequired() ? "Y" : "N");

            userObj.put("userEmail", bean.getEmail());
            userArray.add(userObj);
        }
        jsonObject.put("users", userArray);
        // 所有参会人工号，逗号分隔
        String userWorkNumbers = "";
        // Built from the user objects rather than the beans, so the defaulted values are used. For
        // example, accounts "a1", empty and "c3" give "a1,,c3", and no joiners give an empty
        // string.
        if (!userArray.isEmpty()) {
            for (int i = 0; i < userArray.size(); i++) {
                JSONObject json = userArray.getJSONObject(i);
                userWorkNumbers += i == 0 ? json.getString("workNumber") : "," + json.getString("workNumber");
            }
        }
        jsonObject.put("userWorkNumbers", userWorkNumbers);
        jsonObject.put("cycleSign", meeting.isCycle() ? "Y" : "N");
        // For one-off meetings the cycleInfo key is left out entirely rather than sent as null.
        if (meeting.isCycle()) {
            jsonObject.put("cycleInfo", meeting.getCycleInfo());
        }
        jsonObject.put("meetingMethodSource", meeting.getMeetingMethodSource());
        jsonObject.put("remindTime", meeting.getRemindTime());
        jsonObject.put("recorderWorkNumber", meeting.getRecorderWorkNumber());
        // A null or empty meeting room id is sent as "0".
        jsonObject.put("meetingRoomId", TextUtils.isEmpty(meeting.getMeetingRoomId()) ? "0" : meeting.getMeetingRoomId());
        params.putJsonParams(jsonObject.toJSONString());
        mMethod = 1; // POST
        mContentType = 1; // JSON
        mCallback = new CreateMeetingCallback();
    }

    public class CreateMeetingCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            super.onFailure(errorNo, strMsg);
            MeetingModifyEvent event = new MeetingModifyEvent();
            event.success = false;
            event.type = MeetingModifyEvent.ModifyType.CREATE;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] data) {
            MeetingModifyEvent event = new MeetingModifyEvent();
            event.type = MeetingModifyEvent.ModifyType.CREATE;
            String res = new String(data);
            try {
                JSONObject jsonObject = JSONObject.parseObject(res);
                // Any result other than exactly "Y" is reported as a failure carrying the server's
                // msg text.
                if (TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                    // If a success reply has no data object, this line throws and the catch resets
                    // success to false, so the event is posted as a failure.
                    event.meetingId = jsonObject.getJSONObject("data").getString("meetingId");
                } else {
                    event.success = false;
                    event.message = jsonObject.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(CreateMeetingRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                // The event is posted whatever happened above, including when the body is not
                // valid JSON.
                EventBus.getDefault().post(event);
            }
        }
    }
}
