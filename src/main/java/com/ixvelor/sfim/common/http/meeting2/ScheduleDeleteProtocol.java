/*
 * Deletes one personal schedule entry by id for the signed-in account and reports the outcome as a
 * ScheduleDeleteEvent. packData builds a two-field JSON body. The callback posts one event per
 * response, carrying only a success flag.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleDeleteEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

public class ScheduleDeleteProtocol extends BaseHttpRequest {

    private String scheduleId;

    public ScheduleDeleteProtocol(String scheduleId) {
        this.scheduleId = scheduleId;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase()
                + "/schedule/event/delete/own/event";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject param = new JSONObject();
        param.put("sid", scheduleId);
        // The account is read when packData runs, not when the object is built.
        param.put("worknumber", AccountManager.getAccount());
        params.putJsonParams(param.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new ScheduleDeleteCallback();
    }

    class ScheduleDeleteCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            // strMsg reaches only the base callback; subscribers get no message text.
            super.onFailure(t, strMsg);
            ScheduleDeleteEvent event = new ScheduleDeleteEvent();
            event.success = false;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            ScheduleDeleteEvent event = new ScheduleDeleteEvent();
            String s = new String(t);
            try {
                JSONObject jsonObject = JSONObject.parseObject(s);
                // There is no else branch. When result is not "Y", or the body parses to null,
                // success keeps whatever value a new ScheduleDeleteEvent starts with.
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(ScheduleDeleteProtocol.class, "Exception.", e);
                // Only the exception path sets success to false explicitly.
                event.success = false;
            } finally {
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
