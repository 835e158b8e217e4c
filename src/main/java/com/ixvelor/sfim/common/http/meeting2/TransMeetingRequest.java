/*
 * Posts a meeting draft, taken from a MeetingListBean, to the draft-transfer endpoint and reports
 * the outcome as a DraftTransferEvent on the default EventBus. packData flattens the bean into one
 * JSON object: the meeting's scalar fields, a users array with one entry per joiner and a
 * comma-joined string of their work numbers. It adds cycle data only when the meeting repeats, and
 * a room id that defaults to "0". On a "Y" result the callback passes the server's data string on
 * as the event's meetingId; otherwise it passes on the server's msg.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.DraftTransferEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class TransMeetingRequest extends BaseHttpRequest {

    private MeetingListBean meeting;

    public TransMeetingRequest(MeetingListBean meeting) {
        this.meeting = meeting;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingDraft/trans/meeting";
    }

    @Override
    public void packData() {
        super.packData();

        JSONObject draft = new JSONObject();
        draft.put("meetingId", meeting.getMeetingId());
        draft.put("meetingName", meeting.getMeetingName());
        draft.put("expectedStartTime", meeting.getExpectedStartTime());
        draft.put("expectedEndTime", meeting.getExpectedEndTime());
        draft.put("meetingType", meeting.getMeetingType());
        draft.put("meetingMode", meeting.getMeetingAction());
        draft.put("meetingRoom", meeting.getMeetingRoom());
        draft.put("memo", meeting.getMemo());

        // 构建与会人信息的列表
        JSONArray jUsers = new JSONArray();
        // getJoiners() must not be null. An empty list yields an empty users array and an empty
        // userWorkNumbers string.
        for (int i = 0; i < meeting.getJoiners().size(); ++i) {
            ParticipantsBean pb = meeting.getJoiners().get(i);
            JSONObject jUser = new JSONObject();
            jUser.put("userName", pb.getName());
            // A null or empty account becomes "", so every entry carries a workNumber string and
            // the join below never inserts "null".
            jUser.put("workNumber", TextUtils.isEmpty(pb.getAccount()) ? "" : pb.getAccount());
            jUser.put("userSign", pb.getUserSign());
            jUser.put("givenSign", pb.isRequired() ? "Y" : "N");
            jUser.put("userEmail", pb.getEmail());

            jUsers.add(jUser);
        }

        draft.put("users", jUsers);

        // 加入创建成员选中的用户的工号信息
        String userNumbers = "";
        if (!jUsers.isEmpty()) {
            for (int i = 0; i < jUsers.size(); ++i) {
                JSONObject jUser = jUsers.getJSONObject(i);
                // The comma goes before every entry but the first, so empty numbers keep their
                // position. For example, accounts "a", none and "c" give "a,,c".
                userNumbers += i == 0 ? jUser.getString("workNumber") : ("," + jUser.getString("workNumber"));
            }
        }
        draft.put("userWorkNumbers", userNumbers);

        draft.put("cycleSign", meeting.isCycle() ? "Y" : "N");

        // cycleInfo is sent only for a cycle meeting; otherwise the body has just cycleSign "N".
        if (meeting.isCycle()) {
            draft.put("cycleInfo", meeting.getCycleInfo());
        }

        draft.put("meetingMethodSource", meeting.getMeetingMethodSource());
        draft.put("remindTime", meeting.getRemindTime());
        draft.put("recorderWorkNumber", meeting.getRecorderWorkNumber());

        // A null or empty room id is sent as "0" rather than left out.
        draft.put("meetingRoomId", TextUtils.isEmpty(meeting.getMeetingRoomId()) ? "0" : meeting.getMeetingRoomId());

        params.putJsonParams(draft.toJSONString());

        mMethod = 1;
        mContentType = 1;
        mCallback = new TransMeetingCallback();
    }

    class TransMeetingCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            DraftTransferEvent eve = new DraftTransferEvent();
            eve.success = false;
            EventBus.getDefault().post(eve);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            DraftTransferEvent eve = new DraftTransferEvent();

            String str = new String(t);

            try {
                // 先尝试将返回的数据转成JSONObject
                JSONObject jData = JSONObject.parseObject(str);

                // jData can be null, for example when the body is empty, so it is checked before
                // use; a null still ends in success false with no message.
                if (jData != null && TextUtils.equals(jData.getString("result"), "Y")) {
                    eve.success = true;
                    // The data field is read as a string and passed on as the id of the resulting
                    // meeting.
                    eve.meetingId = jData.getString("data");
                } else {
                    eve.success = false;

                    if (jData != null) {
                        eve.message = jData.getString("msg");
                    }
                }
            } catch (Exception e) {
                Logger2.error(TransMeetingRequest.class, "Exception.", e);
                eve.success = false;
            } finally {
                // Runs on every path, so each reply posts exactly one event.
                EventBus.getDefault().post(eve);
            }
        }
    }

}
