/*
 * Fetches the preview URL list for one attachment of a meeting notification and reports the
 * outcome as an AttachPreviewEvent on the default EventBus. packData sets the method code and the
 * callback. onSuccessInAsync parses the body, and onFailure posts an event with success false.
 */
package com.ixvelor.sfim.common.http.meeting;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.AttachPreviewEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class AttachPreviewListRequest extends BaseHttpRequest {

    public AttachPreviewListRequest(String attachId, String notifyId) {
        // notifyId and attachId are placed directly into the path, with the notification id first.
        mUrl = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/notifications/" + notifyId
                + "/attachPreviewList/" + attachId;
    }

    @Override
    public void packData() {
        mMethod = 0;
        mCallback = new AttachPreviewCallback();
    }

    public class AttachPreviewCallback extends HttpCallback {

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            AttachPreviewEvent event = new AttachPreviewEvent();
            String res = new String(bytes);
            JSONObject jsonObject = JSON.parseObject(res);
            String result = jsonObject.getString("result");
            // Only a result of exactly "Y" counts as success. Any other value, including a missing
            // one, leads to the server msg being copied into event.code.
            if (result != null && result.equals("Y")) {
                event.success = true;
                try {
                    try {
                        // Each element of the data array is added in its string form. If parsing
                        // or reading fails, the inner catch logs it and sets success back to
                        // false. When the failure comes before the list is created, event.urls
                        // stays unset.
                        JSONArray list = JSON.parseArray(jsonObject.getString("data"));
                        int size = list.size();
                        event.urls = new ArrayList<String>();
                        for (int i = 0; i < size; i++) {
                            event.urls.add(list.get(i).toString());
                        }
                    } catch (Exception e) {
                        Logger2.error(AttachPreviewListRequest.class, "Exception.", e);
                        event.success = false;
                    }
                } catch (Throwable e) {
                    // deliver the event before the error propagates
                    EventBus.getDefault().post(event);
                    throw e;
                }
            } else {
                event.success = false;
                event.code = jsonObject.getString("msg");
            }
            // The event is posted here for both the "Y" branch and the non-"Y" branch.
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            AttachPreviewEvent event = new AttachPreviewEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }
    }
}
