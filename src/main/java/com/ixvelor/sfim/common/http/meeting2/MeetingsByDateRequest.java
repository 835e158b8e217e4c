/*
 * Fetches the meetings, events and tasks scheduled for one calendar date and posts them, grouped,
 * as a MeetingsByDateEvent. The date goes into the query string at construction. packData only
 * sets the method code and callback; it does not call super.packData or build a body. The callback
 * parses the three arrays under data with FileListParser and keeps the non-empty lists in the
 * order meetings, events, tasks. The parsed lists are also stored in fields of the request itself,
 * which the callback overwrites on each response.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingsByDateEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class MeetingsByDateRequest extends BaseHttpRequest{
    /**
     * Written by the callback, not the constructor, and they hold the lists from the last parsed
     * response.
     */
    private List<MeetingListBean> meetings;
    private List<MeetingListBean> events;
    private List<MeetingListBean> tasks;

    private List<List<MeetingListBean>> groups;

    /**
     * calendarDate is appended unformatted to the query string.
     */
    public MeetingsByDateRequest(long calendarDate){
        mUrl = CurrentOperatorHolder.current.getNewBamsBase()
                + "/rest/schedule/bydatelist?calendarDate=" + calendarDate;
    }

    @Override
    public void packData() {
        mMethod = 0;
        mCallback = new MeetingsByDateCallback();
    }

    class MeetingsByDateCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            MeetingsByDateEvent event = new MeetingsByDateEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            MeetingsByDateEvent event = new MeetingsByDateEvent();
            try{
                JSONObject result = JSON.parseObject(new String(t));
                // result is not null-checked, so a null parse throws and the catch reports
                // failure. A result other than "Y" posts the event with groups unset and success
                // at its default.
                if(TextUtils.equals("Y", result.getString("result"))){
                    event.success = true;

                    // The data object is looked up three times. A missing data object, or a parser
                    // that throws, stops the work before any group is built.
                    JSONArray meetingArray = result.getJSONObject("data").getJSONArray("meetingDatas");
                    JSONArray eventArray = result.getJSONObject("data").getJSONArray("eventDatas");
                    JSONArray taskArray = result.getJSONObject("data").getJSONArray("taskDatas");
                    meetings = FileListParser.parseMeetingList(meetingArray);
                    events = FileListParser.parseMeetingSchedules(eventArray);
                    tasks = FileListParser.parseTaskMeetings(taskArray);

                    // Null or empty lists are skipped, so a group's position does not identify its
                    // category. Example: 2 meetings, 0 events and 1 task give 2 groups, [meetings,
                    // tasks], with the tasks at index 1.
                    groups = new ArrayList<>();

                    if(meetings!=null && ! meetings.isEmpty()){
                        groups.add(meetings);
                    }
                    if(events!=null && ! events.isEmpty()){
                        groups.add(events);
                    }
                    if(tasks!=null && !tasks.isEmpty()){
                        groups.add(tasks);
                    }
                    event.groups = groups;
                }
            }catch(Exception e){
                Logger2.error(MeetingsByDateRequest.class, "Exception.", e);
                event.success = false;
            }finally{
                EventBus.getDefault().post(event);
            }
        }
    }

}
