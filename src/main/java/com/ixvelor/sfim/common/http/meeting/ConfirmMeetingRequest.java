/*
 * Sends a confirmation for one meeting and posts a ConfirmMeetingEvent with the outcome. packData
 * sets the content type code and the callback and adds no body parameters.
 */
package com.ixvelor.sfim.common.http.meeting;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.ConfirmMeetingEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class ConfirmMeetingRequest extends BaseHttpRequest {

    public ConfirmMeetingRequest(String meetingId) {
        mUrl = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/fsh/app/confirm/" + meetingId;
    }

    @Override
    public void packData() {
        mContentType = 1;
        mCallback = new ConfirmMeetingCallback();
    }

    public class ConfirmMeetingCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] bytes) {
            ConfirmMeetingEvent event = new ConfirmMeetingEvent();
            try {
                String str = new String(bytes);
                JSONObject jsonObject = JSON.parseObject(str);
                String result = jsonObject.getString("result");
                // TextUtils.equals accepts a null result, so a missing field simply reads as not
                // confirmed instead of throwing.
                if (TextUtils.equals(result, "Y")) {
                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                // A parse failure is only logged, and success keeps the event's initial value. The
                // finally block still posts the event, so subscribers always get a reply.
                Logger2.error(ConfirmMeetingRequest.class, "Exception.", e);
            } finally {
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            ConfirmMeetingEvent event = new ConfirmMeetingEvent();
            // The transport error text is carried in message; success is not assigned here.
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

    }
}
