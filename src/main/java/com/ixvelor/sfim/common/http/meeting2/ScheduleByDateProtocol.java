/*
 * Loads the schedule items for one calendar date and posts them as a MeetingListEvent. The date
 * goes into the URL query string, so packData sends no body. The callback copies needReload, and
 * on the success path the requested date, onto the event, so subscribers can match a result to its
 * request. ScheduleDataUtil.parseServerItems turns the data object into meeting items.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingListEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.util.ScheduleDataUtil;

public class ScheduleByDateProtocol extends BaseHttpRequest {

    /**
     * Copied unchanged onto every event, whether the request succeeds or fails.
     */
    private boolean needReload;
    private long calendarDate;

    public ScheduleByDateProtocol(long calendar, boolean needReload) {
        this.calendarDate = calendar;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase()
                + "/schedule/bydatelist?calendarDate=" + calendar;
        this.needReload = needReload;
    }

    @Override
    public void packData() {
        super.packData();
        // The method value differs from the body-carrying requests in this package, which fits the
        // parameter being sent in the query string.
        mMethod = 0;
        mContentType = 1;
        mCallback = new ScheduleListCallback();
    }

    class ScheduleListCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            MeetingListEvent event = new MeetingListEvent();
            event.needReload = needReload;
            event.success = false;
            // The transport's message is forwarded; calendarDate is not set on this path.
            event.message = strMsg;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            MeetingListEvent event = new MeetingListEvent();
            event.needReload = needReload;
            event.calendarDate = calendarDate;
            String s = new String(t);
            try {
                JSONObject jsonObject = JSON.parseObject(s);
                if (jsonObject != null && TextUtils.equals("Y", jsonObject.getString("result"))) {
                    event.success = true;
                    // If parseServerItems throws, the catch posts a failure and meetings stays
                    // unset.
                    event.meetings = ScheduleDataUtil.parseServerItems(jsonObject.getJSONObject("data"));
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(ScheduleCacheRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
