/*
 * Asks the server whether a meeting's cancellation check passes and reports the outcome as a
 * CheckMeetingCancelEvent on the default EventBus. The constructor builds the URL from the current
 * operator's base address with the meeting id as a query parameter. packData then selects GET with
 * a JSON content type and installs the callback. Each callback path posts one event: onFailure for
 * transport failures, and the finally block of onSuccessInAsync for every reply, whether or not it
 * parses.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.CheckMeetingCancelEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class CheckMeetingCancelRequest extends BaseHttpRequest {

    private String meetingId;

    public CheckMeetingCancelRequest(String meetingId) {
        this.meetingId = meetingId;
        // The id is put into the query string as given, so the URL is fixed at construction. It is
        // also kept in a field so the callback can echo it back in the event.
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/checkMeetingCancleStatus?meetingId=" + meetingId;
    }

    @Override
    public void packData() {
        mMethod = 0; // GET
        mContentType = 1; // JSON
        mCallback = new CheckMeetingCancelCallback();
    }

    class CheckMeetingCancelCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            CheckMeetingCancelEvent event = new CheckMeetingCancelEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String res = new String(t);
            CheckMeetingCancelEvent event = new CheckMeetingCancelEvent();
            try {
                JSONObject json = JSON.parseObject(res);
                // A null parse result, or any result value other than the exact string "Y", counts
                // as failure. meetingId is filled in only on success.
                if (json != null && TextUtils.equals(json.getString("result"), "Y")) {
                    event.success = true;
                    event.meetingId = meetingId;
                } else {
                    event.success = false;
                    if (json != null) {
                        event.message = json.getString("msg");
                    }
                }

            } catch (Exception e) {
                Logger2.error(CheckMeetingCancelRequest.class, "Exception.", e);
                event.success = false;
            } finally {

                // Posting in finally means subscribers still get an event when parsing throws,
                // with success false and no message.
                EventBus.getDefault().post(event);
            }
        }
    }
}
