/*
 * Turns an edited MeetingListBean into the JSON body of a meeting update call and reports the
 * result as a MeetingModifyEvent tagged MODIFY. packData copies the meeting's scalar fields and
 * builds a users array from the joiner list. It then derives a comma-joined string of work numbers
 * from that same array, adds cycle and room data, and installs the callback. The callback posts
 * one event per response, carrying a success flag and no message.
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

public class MeetingUpdateProtocol extends BaseHttpRequest {

    private MeetingListBean meeting;

    public MeetingUpdateProtocol(MeetingListBean meeting) {
        this.meeting = meeting;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/app/update";
    }

    @Override
    public void packData() {
        JSONObject param = new JSONObject();
        param.put("meetingId", meeting.getMeetingId());
        param.put("meetingName", meeting.getMeetingName());
        param.put("expectedStartTime", meeting.getExpectedStartTime());
        param.put("expectedEndTime", meeting.getExpectedEndTime());
        param.put("meetingType", meeting.getMeetingType());
        // The server key "meetingMode" is filled from getMeetingAction(); the bean getter and the
        // wire key differ by name.
        param.put("meetingMode", meeting.getMeetingAction());
        param.put("meetingRoom", meeting.getMeetingRoom());
        param.put("memo", meeting.getMemo());

        JSONArray users = new JSONArray();
        // getJoiners() must not be null. An empty list yields an empty users array and an empty
        // userWorkNumbers string.
        for (int i = 0; i < meeting.getJoiners().size(); i++) {
            ParticipantsBean participantsBean = meeting.getJoiners().get(i);

            JSONObject userJson = new JSONObject();
            userJson.put("userName", participantsBean.getName());
            // A null or empty account is sent as "", so each entry has a string workNumber, which
            // the join below relies on.
            userJson.put("workNumber", TextUtils.isEmpty(participantsBean.getAccount()) ? "" : participantsBean.getAccount());
            userJson.put("userSign", participantsBean.getUserSign());
            // The required flag is sent as "Y" or "N", not as a boolean.
            userJson.put("givenSign", participantsBean.isRequired() ? "Y" : "N");
            userJson.put("userEmail", participantsBean.getEmail());

            users.add(userJson);
        }
        param.put("users", users);

        //拼接工号，format：'工号1,工号2'
        String userWorkNumbers = "";
        if (!users.isEmpty()) {
            // Commas are placed by position, not by value, so empty work numbers keep their slot.
            // For example, joiners with A1, "" and B2 produce "A1,,B2".
            for (int i = 0; i < users.size(); i++) {
                JSONObject userJson = users.getJSONObject(i);
                userWorkNumbers += (i == 0 ? userJson.getString("workNumber") : ("," + userJson.getString("workNumber")));
            }
        }
        param.put("userWorkNumbers", userWorkNumbers);

        // cycleSign is sent as "Y" or "N", but cycleInfo is added only when the meeting is
        // recurring.
        String isCycle = "N";
        if (meeting.isCycle()) {
            isCycle = "Y";
            param.put("cycleInfo", meeting.getCycleInfo());
        }
        param.put("cycleSign", isCycle);

        param.put("meetingMethodSource", meeting.getMeetingMethodSource());
        param.put("remindTime", meeting.getRemindTime());
        param.put("recorderWorkNumber", meeting.getRecorderWorkNumber());
        // A null or empty room id is sent as "0" rather than being left out.
        param.put("meetingRoomId", TextUtils.isEmpty(meeting.getMeetingRoomId()) ? "0" : meeting.getMeetingRoomId());

        params.putJsonParams(param.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new MeetingUpdateCallback();
    }

    class MeetingUpdateCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            MeetingModifyEvent event = new MeetingModifyEvent();
            event.success = false;
            // The type is set on the failure path too, so subscribers can route the event before
            // checking success.
            event.type = MeetingModifyEvent.ModifyType.MODIFY;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String s = new String(t);
            MeetingModifyEvent event = new MeetingModifyEvent();
            event.type = MeetingModifyEvent.ModifyType.MODIFY;
            try {
                JSONObject jsonObject = JSONObject.parseObject(s);
                // Only result equal to "Y" counts as success. Any other value, a missing field or
                // a null parse gives a failure with no message.
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(MeetingUpdateProtocol.class, "Exception.", e);
                event.success = false;
            } finally {
                // Posting in finally means each response gives exactly one event, including when
                // parsing throws.
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
