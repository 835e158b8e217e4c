/*
 * Sends the edited fields of a meeting draft, taken from a MeetingListBean, to the draft-update
 * endpoint and reports the outcome as a DraftEditEvent on the default EventBus. The body built in
 * packData has the same layout as the draft-transfer request. It holds the scalar fields, one
 * users entry per joiner, a comma-joined userWorkNumbers string, cycleInfo only for cycle
 * meetings, and a meetingRoomId that defaults to "0". The callback reports only success or failure
 * plus the server's msg text; it reads nothing from data.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.DraftEditEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class UpdateDraftRequest extends BaseHttpRequest {

    private MeetingListBean meeting;

    public UpdateDraftRequest(MeetingListBean meeting) {
        this.meeting = meeting;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingDraft/app/update/draft";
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
        // getJoiners() must return a non-null list. With no joiners, users is an empty array and
        // userWorkNumbers is "".
        for (int i = 0; i < meeting.getJoiners().size(); ++i) {
            ParticipantsBean pb = meeting.getJoiners().get(i);
            JSONObject jUser = new JSONObject();
            jUser.put("userName", pb.getName());
            // Empty or null accounts are written as "", which keeps each entry's workNumber a
            // string for the join below.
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
                // Each number after the first is prefixed with a comma. For example, joiners with
                // accounts "x" and "y" give "x,y", and a middle joiner without an account gives
                // "x,,y".
                userNumbers += i == 0 ? jUser.getString("workNumber") : ("," + jUser.getString("workNumber"));
            }
        }
        draft.put("userWorkNumbers", userNumbers);

        draft.put("cycleSign", meeting.isCycle() ? "Y" : "N");

        // Non-cycle drafts send cycleSign "N" and no cycleInfo key.
        if (meeting.isCycle()) {
            draft.put("cycleInfo", meeting.getCycleInfo());
        }

        draft.put("meetingMethodSource", meeting.getMeetingMethodSource());
        draft.put("remindTime", meeting.getRemindTime());
        draft.put("recorderWorkNumber", meeting.getRecorderWorkNumber());

        // A missing room id is replaced with "0", so the key is always present.
        draft.put("meetingRoomId", TextUtils.isEmpty(meeting.getMeetingRoomId()) ? "0" : meeting.getMeetingRoomId());

        params.putJsonParams(draft.toJSONString());

        mMethod = 1;
        mContentType = 1;
        mCallback = new UpdateDraftCallback();
    }

    class UpdateDraftCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            DraftEditEvent eve = new DraftEditEvent();
            eve.success = false;
            EventBus.getDefault().post(eve);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            DraftEditEvent eve = new DraftEditEvent();

            String str = new String(t);

            try {
                // 先尝试将返回的数据转成JSONObject
                JSONObject jData = JSONObject.parseObject(str);

                // The null check covers a body that parses to nothing; that case is reported as a
                // failure without a message.
                if (jData != null && TextUtils.equals(jData.getString("result"), "Y")) {
                    eve.success = true;
                } else {
                    eve.success = false;

                    if (jData != null) {
                        eve.message = jData.getString("msg");
                    }
                }
            } catch (Exception e) {
                Logger2.error(UpdateDraftRequest.class, "Exception.", e);
                eve.success = false;
            } finally {
                // Posted on the success, error and exception paths alike, so each reply produces
                // one event.
                EventBus.getDefault().post(eve);
            }
        }
    }

}
