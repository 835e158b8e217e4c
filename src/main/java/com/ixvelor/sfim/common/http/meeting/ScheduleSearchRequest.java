/*
 * Turns a schedule search reply, given as JSON bytes, into date-named groups of meeting, task and
 * event items, and posts the outcome as a ScheduleSearchEvent on the default EventBus. packData
 * installs ScheduleSearchCallback and passes it the text from getRequestBody at once, so parsing
 * runs inside packData. The callback requires "result" to be "Y". It then builds one group for
 * each entry of the data array, merging the lists from parseMeetings, parseTasks and parseEvents,
 * which mark items with type 1, 3 and 2. Any exception while parsing sets success to false, but
 * the event is still posted.
 */
package com.ixvelor.sfim.common.http.meeting;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleSearchEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ScheduleSearchGroupBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSearchRequest extends BaseHttpRequest {

    @Override
    public void packData() {
        super.packData();
        // The callback must exist before the next statement calls it, and each packData call gets
        // a fresh instance.
        mCallback = new ScheduleSearchCallback();
        // Feed the request body straight to the callback
        mCallback.onSuccessInAsync(getRequestBody().getBytes());
    }

    /**
     * Supplies the text that packData passes to the callback as bytes; the callback treats it
     * exactly like a server reply.
     */
    private static String getRequestBody() {
        return "";
    }

    /**
     * Non-static inner class, so it can call the outer instance methods parseMeetings and
     * parseTasks.
     */
    class ScheduleSearchCallback extends com.kymjs.rxvolley.client.HttpCallback {

        @Override
        public void onSuccessInAsync(byte[] t) {
            String resultStr = new String(t);
            ScheduleSearchEvent event = new ScheduleSearchEvent();
            try {
                JSONObject result = JSON.parseObject(resultStr);
                // TextUtils.equals tolerates a missing field. So a null parse result, a missing
                // "result", or any value other than exactly "Y" posts a failure event with no
                // groups.
                if (result == null || !TextUtils.equals("Y", result.getString("result"))) {
                    event.success = false;
                    EventBus.getDefault().post(event);
                    return;
                }
                // Success is decided before the data is read: a missing or empty data array still
                // posts success, with groups left unset.
                event.success = true;
                JSONArray data = result.getJSONArray("data");
                if (data == null ||
                        data.isEmpty()) {
                    EventBus.getDefault().post(event);
                    return;
                }
                List<ScheduleSearchGroupBean> groupBeans = new ArrayList<>();
                // The list is attached before it is filled. If parsing throws midway, the event
                // still carries the groups finished so far, with success set back to false.
                event.groups = groupBeans;
                for (int i = 0; i < data.size(); i++) {
                    JSONObject groupJ = data.getJSONObject(i);
                    String groupDate = groupJ.getString("date");
                    // An entry without a "data" object is skipped, so its date never appears as a
                    // group; a null entry in the array throws and fails the whole search.
                    JSONObject detail = groupJ.getJSONObject("data");
                    if (detail == null) {
                        continue;
                    }
                    ScheduleSearchGroupBean groupBean = new ScheduleSearchGroupBean();
                    groupBean.setGroupName(groupDate);
                    List<MeetingListBean> meetingList = new ArrayList<>();
                    JSONArray meetingDatas = detail.getJSONArray("meetingDatas");
                    JSONArray taskList = detail.getJSONArray("taskList");
                    JSONArray eventDatas = detail.getJSONArray("eventDatas");
                    // Each parser returns null rather than an empty list for a missing or empty
                    // array, hence the null checks before merging.
                    List<MeetingListBean> meetingBeans = parseMeetings(meetingDatas);
                    List<MeetingListBean> eventBeans = parseEvents(eventDatas);
                    List<MeetingListBean> taskBeans = parseTasks(taskList);
                    // Merge order sets the order inside a group: all meetings, then tasks, then
                    // events. A group whose three arrays are all empty is still added, with an
                    // empty list.
                    if (meetingBeans != null) {
                        meetingList.addAll(meetingBeans);
                    }
                    if (taskBeans != null) {
                        meetingList.addAll(taskBeans);
                    }
                    if (eventBeans != null) {
                        meetingList.addAll(eventBeans);
                    }

                    groupBean.setMeetingListBeanList(meetingList);
                    groupBeans.add(groupBean);
                }
            } catch (Exception e) {
                // Reached on malformed JSON, a null array element, a missing cycleInfo, or a
                // non-numeric task date.
                Logger2.error(ScheduleSearchRequest.class, "Exception.", e);
                event.success = false;
            }
            EventBus.getDefault().post(event);
        }

        /**
         * Transport failure posts success false with no groups, the same shape as a "result" other
         * than "Y".
         */
        @Override
        public void onFailure(int errorNo, String strMsg) {
            ScheduleSearchEvent event = new ScheduleSearchEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Maps each meeting object to a type-1 MeetingListBean. The "Y" flags become booleans, while
     * joinSign is stored as its raw string.
     */
    private List<MeetingListBean> parseMeetings(JSONArray meetingDatas) {
        if (meetingDatas == null || meetingDatas.isEmpty()) {
            return null;
        }
        List<MeetingListBean> meetings = new ArrayList<>();
        for (int j = 0; j < meetingDatas.size(); j++) {
            JSONObject meeting = meetingDatas.getJSONObject(j);
            MeetingListBean ml = new MeetingListBean();
            ml.setMeetingId(meeting.getString("meetingid"));
            ml.setMeetingName(meeting.getString("meetingName"));
            ml.setExpectedStartTime(meeting.getLong("expectedStartTime"));
            ml.setExpectedEndTime(meeting.getLong("expectedEndTime"));
            ml.setMeetingType(meeting.getString("meetingType"));
            ml.setMeetingRoom(meeting.getString("meetingRoom"));
            ml.setCreatorWorkNumber(meeting.getString("creatorWorkNumber"));
            ml.setType(1);

            ml.setRecordSign(TextUtils.equals("Y", meeting.getString("recordSign")));
            ml.setJoinSign(meeting.getString("joinSign"));
            ml.setFileSign(TextUtils.equals("Y", meeting.getString("fileSign")));
            ml.setRequired(TextUtils.equals("Y", meeting.getString("givenSign")));
            ml.setDraft(TextUtils.equals("Y", meeting.getString("draftFlag")));
            ml.setMeetingRoomId(meeting.getString("meetingRoomId"));
            boolean cycleSign = TextUtils.equals("Y", meeting.getString("cycleSign"));
            ml.setCycle(cycleSign);
            if (cycleSign) {
                // cycleInfo is read only when cycleSign is "Y"; if it is then absent, the next
                // line throws and the callback reports the whole search as failed.
                JSONObject cycleInfo = meeting.getJSONObject("cycleInfo");
                ml.setCycleId(cycleInfo.getString("cycleId"));
                ml.setCycleValue(cycleInfo.getString("cycleType"));
                ml.setCycleDuration(cycleInfo.getString("cycleLength"));
                String managerWorkernumbers = cycleInfo.getString("managerWorkernumbers");
                if (!TextUtils.isEmpty(managerWorkernumbers)) {
                    // Splits on commas with no trimming: "A1,B2" gives [A1, B2], "A1, B2" keeps
                    // the leading space in " B2", and trailing empties are dropped, so "A1," gives
                    // [A1].
                    String[] numbers = managerWorkernumbers.split(",");
                    if (numbers != null && numbers.length > 0) {
                        List<String> workNumbers = new ArrayList<>();
                        for (int k = 0; k < numbers.length; k++) {
                            workNumbers.add(numbers[k]);
                        }
                        ml.setCycleManager(workNumbers);
                    }
                }
            }
            meetings.add(ml);
        }
        return meetings;
    }

    /**
     * Maps each task to a type-3 item whose id comes from the "task" field. Its dates are read as
     * strings and pass through normalizeTimeString before Long.parseLong.
     */
    private List<MeetingListBean> parseTasks(JSONArray taskList) {
        if (taskList == null || taskList.isEmpty()) {
            return null;
        }

        List<MeetingListBean> tasks = new ArrayList<>();
        for (int j = 0; j < taskList.size(); j++) {
            JSONObject task = taskList.getJSONObject(j);
            MeetingListBean taskItem = new MeetingListBean();
            taskItem.setType(3);
            taskItem.setMeetingId(task.getString("task"));
            taskItem.setMeetingName(task.getString("tasktitle"));
            taskItem.setStatus(task.getString("taskStatus"));
            String beginDateStr = task.getString("beginDate");
            String endDateStr = task.getString("endDate");
            taskItem.setExpectedStartTime(Long.parseLong(normalizeTimeString(beginDateStr)));
            taskItem.setExpectedEndTime(Long.parseLong(normalizeTimeString(endDateStr)));
            tasks.add(taskItem);
        }
        return tasks;
    }

    /**
     * Maps each event to a type-2 item carrying only the id, the content as its name, and the
     * start and end times.
     */
    private static List<MeetingListBean> parseEvents(JSONArray eventDatas) {
        if (eventDatas == null || eventDatas.isEmpty()) {
            return null;
        }
        List<MeetingListBean> events = new ArrayList<>();
        for (int j = 0; j < eventDatas.size(); j++) {
            JSONObject e = eventDatas.getJSONObject(j);
            MeetingListBean event = new MeetingListBean();
            event.setType(2);
            event.setExpectedStartTime(e.getLong("startDate"));
            event.setExpectedEndTime(e.getLong("endDate"));
            event.setMeetingName(e.getString("content"));
            event.setMeetingId(e.getString("id"));
            events.add(event);
        }
        return events;
    }

    // Empty or negative timestamps become "0"
    private String normalizeTimeString(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "0";
        }
        // The value is parsed only for this check and returned unchanged. So "0042" passes through
        // and the caller's Long.parseLong yields 42, "-5" becomes "0", and "abc" throws
        // NumberFormatException here.
        if (Long.parseLong(origin) < 0) {
            return "0";
        }
        return origin;
    }
}
