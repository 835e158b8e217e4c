/*
 * Fetches one personal schedule entry by id and posts it as a ScheduleGetEvent holding a
 * ScheduleDetailBean. Only the id goes in the body; no account field is sent. On success the
 * callback reads data.eventData and maps its content, id, startDate and endDate into the bean.
 * Failures carry either the transport message or the server's msg text.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleGetEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.ScheduleDetailBean;

public class ScheduleGetProtocol extends BaseHttpRequest {

    private String scheduleId;

    public ScheduleGetProtocol(String scheduleId) {
        this.scheduleId = scheduleId;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase()
                + "/schedule/event/get/own/event";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject param = new JSONObject();
        param.put("sid", scheduleId);
        params.putJsonParams(param.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new ScheduleGetCallback();
    }

    class ScheduleGetCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            super.onFailure(t, strMsg);
            ScheduleGetEvent event = new ScheduleGetEvent();
            event.success = false;
            // The transport message is passed to subscribers, unlike the delete request.
            event.message = strMsg;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            ScheduleGetEvent event = new ScheduleGetEvent();
            String s = new String(t);
            try {
                JSONObject jsonObject = JSONObject.parseObject(s);
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    // success is set before the nested fields are read. If any read then throws,
                    // the catch resets it to false, so subscribers never get true without a
                    // schedule.
                    event.success = true;
                    // A missing data or eventData object gives null here, and the next read throws
                    // into the catch.
                    JSONObject dataJson = jsonObject.getJSONObject("data").getJSONObject("eventData");
                    String content = dataJson.getString("content");
                    String id = dataJson.getString("id");
                    // getLong returns a boxed value that is unboxed into a long. A missing
                    // startDate or endDate therefore throws and ends as a failure event.
                    long startDate = dataJson.getLong("startDate");
                    long endData = dataJson.getLong("endDate");
                    // The constructor order is id, content, start, end.
                    event.schedule = new ScheduleDetailBean(id, content, startDate, endData);
                } else {
                    event.success = false;
                    if (jsonObject != null) {
                        // msg is copied only when the body parsed to an object.
                        event.message = jsonObject.getString("msg");
                    }
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(ScheduleGetProtocol.class, "Exception.", e);
                event.success = false;
            } finally {
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
