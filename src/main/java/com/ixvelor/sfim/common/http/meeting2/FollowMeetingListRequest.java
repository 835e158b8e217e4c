/*
 * Fetches a followed user's meetings within a time range by POSTing the work number and the start
 * and end times as JSON, then publishes the reply as a DayMeetingEvent on the default EventBus.
 * The constructor fixes the endpoint and stores the query values; packData serialises them and
 * installs the callback. A successful reply fills the event with the follow and share flags and
 * the raw meetings array. Any other outcome posts the event with success false and, where one is
 * available, a message.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.DayMeetingEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 获取关注人会议列表
 */
public class FollowMeetingListRequest extends BaseHttpRequest {

    private String userWorkNumber;
    /**
     * The range bounds are sent as given, with no check that start precedes end.
     */
    private long expectedStartTime;
    private long expectedEndTime;

    public FollowMeetingListRequest(String account, long startTime, long endTime) {
        this.userWorkNumber = account;
        this.expectedStartTime = startTime;
        this.expectedEndTime = endTime;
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
        mCallback = new FollowMeetingListCallback();
    }

    class FollowMeetingListCallback extends HttpCallback {
        @Override
        public void onFailure(int statusCode, String strMsg) {
            super.onFailure(statusCode, strMsg);
            DayMeetingEvent event = new DayMeetingEvent();
            event.success = false;
            // Transport failures pass the client's error text through as the message.
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] data) {
            super.onSuccessInAsync(data);
            String res = new String(data);
            DayMeetingEvent event = new DayMeetingEvent();
            try {
                JSONObject jsonObject = JSONObject.parseObject(res);
                // A null parse result goes to the failure branch, which then has no msg to read.
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // Each flag is true only for the exact string "Y"; a missing key or any other
                    // value gives false.
                    event.flag = TextUtils.equals(dataObject.getString("followSign"), "Y");
                    event.canView = TextUtils.equals(dataObject.getString("shareSign"), "Y");
                    // The meetings array is handed over unparsed; it is null when the data object
                    // lacks that key.
                    event.meetings = dataObject.getJSONArray("meetings");
                } else {
                    event.success = false;
                    if (jsonObject != null) {
                        event.message = jsonObject.getString("msg");
                    }
                }
            } catch (Exception e) {
                Logger2.error(FollowMeetingListRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                // Posted in finally, so a missing data object, which throws above, still reaches
                // subscribers as a failure.
                EventBus.getDefault().post(event);
            }
        }
    }
}
