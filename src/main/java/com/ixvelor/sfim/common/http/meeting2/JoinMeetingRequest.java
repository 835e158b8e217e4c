/*
 * Tells the server that the current user joins or withdraws from a meeting, and reports the result
 * as a JoinMeetingEvent on the default EventBus. packData places the user's work number, join flag
 * and cancel reason under a nested "user" object beside the meeting id. The callback counts the
 * call as successful only when "result" equals "Y".
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.JoinMeetingEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.kymjs.rxvolley.client.HttpCallback;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 参加/退出会议
 */
public class JoinMeetingRequest extends BaseHttpRequest {

    private String meetingId;
    /**
     * Sent unchanged as "joinSign"; this class does not check its value.
     */
    private String joinSign;
    /**
     * A null reason is left out of the serialized body, because fastjson skips null map entries by
     * default.
     */
    private String cancelReason;

    public JoinMeetingRequest(String meetingId, String joinSign, String cancelReason) {
        this.meetingId = meetingId;
        this.joinSign = joinSign;
        this.cancelReason = cancelReason;
        this.mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/joinMeeting";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject jobj = new JSONObject();
        jobj.put("meetingId", meetingId);
        JSONObject user = new JSONObject();
        user.put("workNumber", AccountManager.getAccount());
        user.put("joinSign", joinSign);
        user.put("cancelReason", cancelReason);
        jobj.put("user", user);
        params.putJsonParams(jobj.toJSONString());
        this.mMethod = 1;
        this.mContentType = 1;
        this.mCallback = new JoinCallback();
    }

    class JoinCallback extends HttpCallback {

        @Override
        public void onSuccessInAsync(byte[] t) {
            JoinMeetingEvent event = new JoinMeetingEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(new String(t));
                // TextUtils.equals accepts a missing (null) "result" without throwing, so any
                // reply other than exactly "Y" counts as failure, and so does a null parse result.
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(JoinMeetingRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                // Posted in finally, so a throw during parsing still produces a failure event.
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(int errorNo, String errorMessage) {
            // This path does not call the parent handler; subscribers see success set to false and
            // no message.
            JoinMeetingEvent event = new JoinMeetingEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }
    }
}
