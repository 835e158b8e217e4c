/*
 * Creates a personal schedule entry from a ScheduleDetailBean and reports the outcome through a
 * ScheduleCreateEvent tagged CREATE. packData sends the schedule id, the begin and end times as
 * strings, the current account and the content. The callback posts one event per response.
 * Subscribers must read the event by this class's convention: on failure scheduleId holds the
 * message text, and on success title holds the id the server returned.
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

public class ScheduleCreateProtocol extends BaseHttpRequest {

    private ScheduleDetailBean schedule;

    public ScheduleCreateProtocol(ScheduleDetailBean schedule) {
        this.schedule = schedule;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase()
                + "/schedule/event/add/own/event";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject param = new JSONObject();
        param.put("sid", schedule.getScheduleID());
        // Times are sent as decimal strings, so a begin time of 90000 goes out as "90000".
        param.put("startTime", String.valueOf(schedule.getBeginTime()));
        param.put("endTime", String.valueOf(schedule.getEndTime()));
        param.put("worknumber", AccountManager.getAccount());
        param.put("content", schedule.getContent());
        params.putJsonParams(param.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new ScheduleCreateCallback();
    }

    class ScheduleCreateCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            // super runs first, so the base HttpCallback handling happens before the event is
            // built.
            super.onFailure(t, strMsg);
            ScheduleCreateEvent event = new ScheduleCreateEvent();
            event.type = ScheduleCreateEvent.ModifyType.CREATE;
            event.success = false;
            // The transport error text is carried in scheduleId, not in a message field.
            event.scheduleId = strMsg;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            ScheduleCreateEvent event = new ScheduleCreateEvent();
            event.type = ScheduleCreateEvent.ModifyType.CREATE;
            String s = new String(t);
            try {
                JSONObject jsonObject = JSONObject.parseObject(s);
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                    // The new id from data.id is stored in title. If the data object is missing,
                    // the chained call throws and a failure event is posted.
                    event.title = jsonObject.getJSONObject("data").getString("id");
                } else {
                    event.success = false;
                    if (jsonObject != null) {
                        // The server's msg goes into scheduleId, following the same convention as
                        // the transport failure.
                        event.scheduleId = jsonObject.getString("msg");
                    }
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(ScheduleCreateProtocol.class, "Exception.", e);
                event.success = false;
            } finally {
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
