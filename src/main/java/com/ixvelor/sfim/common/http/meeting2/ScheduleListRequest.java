/*
 * Requests the meetings between two dates and posts them as a MeetingListEvent2 carrying a
 * caller-chosen tag. Both dates and a fixed elements=M filter go into the query string. packData
 * sets the method, content type and callback after the base setup. The callback copies the tag
 * onto each event it posts, on failure as well as success, so subscribers can tell apart responses
 * to differently tagged requests. Each entry of data.meetingDatas becomes a MeetingListBean with
 * draft and cycle flags decoded from "Y" strings.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingListEvent2;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class ScheduleListRequest extends BaseHttpRequest{

    /**
     * Opaque to this class and only echoed back in the posted events.
     */
    private String tag;

    /**
     * startDate and endDate are concatenated without URL encoding, so they must not contain
     * characters that need escaping.
     */
    public ScheduleListRequest(String startDate, String endDate, String tag){
        this.tag = tag;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase()
                + "/schedule/list?startdate="+startDate + "&enddate=" + endDate + "&elements=M";
    }

    @Override
    public void packData() {
        super.packData();
        mMethod = 0;
        mContentType = 1;
        mCallback = new ScheduleListCallback();
    }

    class ScheduleListCallback extends HttpCallback{

        @Override
        public void onFailure(int errorNo, String strMsg) {
            super.onFailure(errorNo, strMsg);

            MeetingListEvent2 event = new MeetingListEvent2();
            event.success = false;
            event.tag = tag;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);

            String str = new String(t);
            MeetingListEvent2 event = new MeetingListEvent2();
            event.tag = tag;
            try{
                JSONObject result = JSON.parseObject(str);
                if(result !=null && TextUtils.equals(result.getString("result"), "Y")){
                    event.success = true;
                    if(event.meetings == null) event.meetings = new ArrayList<>();

                    // A missing data object or meetingDatas array throws, and the catch reports
                    // failure. An empty array leaves success true with an empty list.
                    JSONArray dataArray = result.getJSONObject("data").getJSONArray("meetingDatas");
                    int length = dataArray.size();
                    if(length>0){
                        for(int i=0; i<length; i++){
                            MeetingListBean bean = new MeetingListBean();
                            JSONObject obj = dataArray.getJSONObject(i);
                            bean.setMeetingName(obj.getString("meetingName"));
                            bean.setMeetingId(obj.getString("meetingId"));
                            bean.setExpectedStartTime(obj.getLong("expectedStartTime"));
                            bean.setExpectedEndTime(obj.getLong("expectedEndTime"));
                            bean.setMeetingRoom(obj.getString("meetingRoom"));
                            // Any value other than "Y", including an absent field, gives false.
                            bean.setDraft(TextUtils.equals("Y", obj.getString("draftFlag")));
                            bean.setCycle(TextUtils.equals("Y", obj.getString("cycleSign")));
                            // cycleInfo is read only for cyclic entries. A cyclic entry without
                            // cycleInfo throws and fails the whole response: earlier beans stay in
                            // the list, but success is set to false.
                            if(TextUtils.equals("Y", obj.getString("cycleSign"))){
                                bean.setCycleId(obj.getJSONObject("cycleInfo").getString("cycleId"));
                            }
                            bean.setCreatorWorkNumber(obj.getString("creatorWorkNumber"));
                            // schedule type of a meeting entry
                            bean.setScheduleType(65537);

                            event.meetings.add(bean);
                        }
                    }
                }else{
                    event.success = false;
                }
            }catch(Exception e){
                Logger2.error(ScheduleListRequest.class, "Exception.", e);
                event.success = false;
            }finally{
                // Posting in finally delivers the tagged event after parse errors too.
                EventBus.getDefault().post(event);
            }

        }
    }
}
