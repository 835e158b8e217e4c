/*
 * Updates a personal schedule entry and reports through the same ScheduleCreateEvent used for
 * creation, tagged MODIFY so subscribers can tell the two apart. packData sends the same five
 * fields as creation: schedule id, begin and end times as strings, the current account and the
 * content. The callback follows the same convention, with failure text in scheduleId and, on
 * success, the schedule's id in title.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleCreateEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.ScheduleDetailBean;

public class ScheduleUpdateProtocol extends BaseHttpRequest {

    private ScheduleDetailBean schedule;

    public ScheduleUpdateProtocol(ScheduleDetailBean schedule) {
        this.schedule = schedule;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase()
                + "/schedule/event/update/own/event";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject param = new JSONObject();
        param.put("sid", schedule.getScheduleID());
        // Times are turned into decimal strings, matching the create request's format.
        param.put("startTime", String.valueOf(schedule.getBeginTime()));
        param.put("endTime", String.valueOf(schedule.getEndTime()));
        param.put("worknumber", AccountManager.getAccount());
        param.put("content", schedule.getContent());
        params.putJsonParams(param.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new ScheduleUpdateCallback();
    }

    class ScheduleUpdateCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            super.onFailure(t, strMsg);
            ScheduleCreateEvent event = new ScheduleCreateEvent();
            // The type is set on the failure path too, so MODIFY failures are not mistaken for
            // CREATE ones.
            event.type = ScheduleCreateEvent.ModifyType.MODIFY;
            event.success = false;
            // The transport error text is placed in scheduleId, as in the create request.
            event.scheduleId = strMsg;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            ScheduleCreateEvent event = new ScheduleCreateEvent();
            event.type = ScheduleCreateEvent.ModifyType.MODIFY;
            String s = new String(t);
            try {
                JSONObject jsonObject = JSONObject.parseObject(s);
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                    // The id comes from the local bean, not from the response, so success needs no
                    // data object in the body.
                    event.title = schedule.getScheduleID();
                } else {
                    event.success = false;
                    if (jsonObject != null) {
                        // The server's msg goes into scheduleId, the same field the transport
                        // failure uses.
                        event.scheduleId = jsonObject.getString("msg");
                    }
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(ScheduleUpdateProtocol.class, "Exception.", e);
                event.success = false;
            } finally {
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
