/*
 * Replaces the managers of a meeting cycle and posts an UpdateCycleManagerEvent with the outcome.
 * The constructor puts cycleId in the URL and keeps the work numbers and meeting id. packData
 * joins the work numbers into one comma-separated string, sends it with meetingId as a JSON body,
 * and sets the method and content type codes.
 */
package com.ixvelor.sfim.common.http.meeting;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.UpdateCycleManagerEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class UpdateCycleManagerRequest extends BaseHttpRequest {
    private List<String> workNumbers;

    private String meetingId;

    public UpdateCycleManagerRequest(List<String> workNumbers, String cycleId, String meetingId) {
        this.mUrl = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/fs38/app/updateCycleManager/" + cycleId;
        this.meetingId = meetingId;
        this.workNumbers = workNumbers;
    }

    @Override
    public void packData() {
        JSONObject jsonObject = new JSONObject();
        // The string starts empty, so a null or empty list sends workNumbers as "".
        String workNumberStr = "";
        if (workNumbers != null && !workNumbers.isEmpty()) {
            for (int i = 0; i < workNumbers.size(); i++) {
                // The first item is appended without a separator and each later item after a
                // comma. For example, ["A1", "B2", "C3"] becomes "A1,B2,C3", and a single "A1"
                // stays "A1".
                if (i == 0) {
                    workNumberStr = workNumberStr + workNumbers.get(i);
                } else {
                    workNumberStr = workNumberStr + "," + workNumbers.get(i);
                }
            }
        }
        jsonObject.put("workNumbers", workNumberStr);
        jsonObject.put("meetingId", meetingId);

        params.putJsonParams(jsonObject.toJSONString());

        mMethod = 1;
        mContentType = 1;

        mCallback = new UpdateCycleManagerCallback();
    }

    public class UpdateCycleManagerCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] bytes) {
            UpdateCycleManagerEvent event = new UpdateCycleManagerEvent();
            try {
                String str = new String(bytes);
                JSONObject jsonObject = JSON.parseObject(str);
                // A null parse result, or any result other than "Y", marks failure.
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                // A parse failure is only logged, and success keeps the event's initial value. The
                // finally block still posts the event.
                Logger2.error(UpdateCycleManagerRequest.class, "Exception.", e);
            } finally {
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            UpdateCycleManagerEvent event = new UpdateCycleManagerEvent();
            // The error text is passed on in message; success is not assigned here.
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

    }

}
