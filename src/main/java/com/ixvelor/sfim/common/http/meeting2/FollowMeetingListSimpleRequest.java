/*
 * Calls the same follow-list endpoint with the same body as FollowMeetingListRequest, but reports
 * through a FollowMeetingListSimpleEvent whose flags are named followed and shared. The
 * constructor stores the work number and time range, and packData serialises them into a POST JSON
 * body and installs the callback. The callback posts one event per outcome on the default
 * EventBus.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.FollowMeetingListSimpleEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 获取关注人会议列表
 */
public class FollowMeetingListSimpleRequest extends BaseHttpRequest {

    private String userWorkNumber;
    private long expectedStartTime;
    private long expectedEndTime;

    public FollowMeetingListSimpleRequest(String account, long startTime, long endTime) {
        this.userWorkNumber = account;
        this.expectedStartTime = startTime;
        this.expectedEndTime = endTime;
        // This is the same path as the non-simple request; only the event type and its handling
        // differ.
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingShare/follow/list/meeting";
    }

    @Override
    public void packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("expectedStartTime", expectedStartTime);
        jsonObject.put("expectedEndTime", expectedEndTime);
        jsonObject.put("userWorkNumber", userWorkNumber);
        params.putJsonParams(jsonObject.toJSONString());
        mMethod = 1; // POST
        mContentType = 1; // JSON
        mCallback = new FollowMeetingListSimpleCallback();
    }

    class FollowMeetingListSimpleCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            super.onFailure(errorNo, strMsg);
            FollowMeetingListSimpleEvent event = new FollowMeetingListSimpleEvent();
            event.success = false;
            // The failure event carries no message, unlike the DayMeetingEvent variant.
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String res = new String(t);
            FollowMeetingListSimpleEvent event = new FollowMeetingListSimpleEvent();
            try {
                JSONObject jsonObject = JSONObject.parseObject(res);
                // There is no else branch here. A result other than "Y" leaves success at the
                // event's own default and reads no msg.
                if (jsonObject != null && TextUtils.equals("Y", jsonObject.getString("result"))) {
                    event.success = true;
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    event.followed = TextUtils.equals("Y", dataObject.getString("followSign"));
                    event.shared = TextUtils.equals("Y", dataObject.getString("shareSign"));
                    // meetings is the unparsed array, or null when that key is missing.
                    event.meetings = dataObject.getJSONArray("meetings");
                }
            } catch (Exception e) {
                Logger2.error(FollowMeetingListRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                // The event is posted even when parsing throws, in which case success is reset to
                // false.
                EventBus.getDefault().post(event);
            }
        }
    }
}
