/*
 * Converts schedule data between two JSON layouts and the app's ScheduleDataItem list, then groups
 * it for a month calendar. parseServerItems reads server JSON with long field names. toCacheJson
 * rewrites items under short keys, and parseCachedItems and buildCalendarMonth read that short-key
 * layout back, so each key written by a *ToJson method must match the key read by the matching
 * parseCached* method. Both layouts keep meetings, tasks and memos in three arrays under
 * meetingDatas, taskDatas and eventDatas. buildCalendarMonth files parsed items into per-day
 * buckets keyed by date strings and fills one ScheduleCalendarBean per day.
 */
package com.ixvelor.sfim.meeting.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.schedule.bean.CalendarBean;
import com.ixvelor.sfim.schedule.bean.ScheduleCalendarBean;
import com.ixvelor.sfim.schedule.bean.ScheduleMeetingBean;
import com.ixvelor.sfim.schedule.bean.SchedulePersonalMemoBean;
import com.ixvelor.sfim.schedule.bean.ScheduleTaskBean;
import com.ixvelor.sfim.schedule.item.ScheduleDataItem;
import com.ixvelor.sfim.schedule.util.CalendarFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDataUtil {

    /**
     * 将服务器端返回的数据封装成列表
     */
    public static List<ScheduleDataItem> parseServerItems(JSONObject jsonObject) {

        // A null input returns null, while an object lacking all three arrays returns an empty
        // list, so callers must handle both outcomes.
        if (jsonObject == null) {
            return null;
        }

        // Results are appended meetings first, then tasks, then memos. Each parser returns null
        // for a missing or empty array, which is why every step checks for null before adding.
        List<ScheduleDataItem> result = new ArrayList<>();

        List<ScheduleDataItem> list;

        // 会议
        JSONArray meetings = jsonObject.getJSONArray("meetingDatas");
        list = parseServerMeetings(meetings);
        if (list != null && !list.isEmpty()) {
            result.addAll(list);
        }

        // 任务
        JSONArray tasks = jsonObject.getJSONArray("taskDatas");
        list = parseServerTasks(tasks);
        if (list != null && !list.isEmpty()) {
            result.addAll(list);
        }

        // 事件
        JSONArray memos = jsonObject.getJSONArray("eventDatas");
        list = parseServerMemos(memos);
        if (list != null && !list.isEmpty()) {
            result.addAll(list);
        }

        return result;
    }

    /**
     * Writes items in the short-key cache layout that parseCachedItems and buildCalendarMonth
     * read. Null or empty input yields null rather than an empty object. Example: two meeting
     * items and one task give an object holding only meetingDatas and taskDatas; eventDatas is
     * absent, so parseCachedMemos later receives null and returns null.
     */
    public static JSONObject toCacheJson(List<ScheduleDataItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        JSONObject result = new JSONObject();
        JSONArray meetings = new JSONArray();
        JSONArray memos = new JSONArray();
        JSONArray tasks = new JSONArray();

        int size = items.size();
        ScheduleDataItem item;

        for (int i = 0; i < size; i++) {
            item = items.get(i);
            // The item type code picks the converter, and each converter casts mScheduleData to
            // its own bean class. An item whose type matches no case is left out of the output.
            switch (item.getItemType()) {
                case 65537:
                    // 会议
                    meetings.add(meetingToJson(item));
                    break;
                case 65538:
                    // 事件
                    memos.add(memoToJson(item));
                    break;
                case 65539:
                    // 任务
                    tasks.add(taskToJson(item));
                    break;
            }
        }

        if (!meetings.isEmpty()) {
            // Each array is stored as its JSON text rather than as a nested array; fastjson's
            // getJSONArray on the reading side parses a string value back into an array. A kind
            // with no items gets no key at all.
            result.put("meetingDatas", meetings.toJSONString());
        }

        if (!memos.isEmpty()) {
            result.put("eventDatas", memos.toJSONString());
        }

        if (!tasks.isEmpty()) {
            result.put("taskDatas", tasks.toJSONString());
        }

        return result;
    }

    /**
     * These short keys must stay equal to the ones read in parseCachedMeetings. Boolean flags
     * become "Y" or "N" so that the reader's "Y" comparison restores them. The meeting room id and
     * cycle id are not written, so meetings read back from the cache carry neither.
     */
    private static JSONObject meetingToJson(ScheduleDataItem item) {
        ScheduleMeetingBean blob = (ScheduleMeetingBean) item.mScheduleData;
        JSONObject json = new JSONObject();

        json.put("mId", blob.getScheduleId());
        json.put("mn", blob.getTitle());
        json.put("st", blob.getScheduleStartTime());
        json.put("et", blob.getScheduleEndTime());
        json.put("mr", blob.getMeetingRoom());
        json.put("rs", blob.isSummaryExist() ? "Y" : "N");
        json.put("fs", blob.isAttachmentExist() ? "Y" : "N");
        json.put("cwr", blob.getCreator());
        json.put("gs", blob.isRequired() ? "Y" : "N");
        json.put("js", blob.getJoinStatus());
        json.put("cs", blob.isCycle() ? "Y" : "N");
        json.put("meetingType", blob.getMeetingType());
        json.put("df", blob.isDraft() ? "Y" : "N");

        return json;
    }

    /**
     * Writes the keys id, c, sd and ed, which are exactly the keys parseCachedMemos reads.
     */
    private static JSONObject memoToJson(ScheduleDataItem item) {
        SchedulePersonalMemoBean blob = (SchedulePersonalMemoBean) item.mScheduleData;
        JSONObject json = new JSONObject();

        json.put("id", blob.getScheduleId());
        json.put("c", blob.getTitle());
        json.put("sd", blob.getScheduleStartTime());
        json.put("ed", blob.getScheduleEndTime());

        return json;
    }

    /**
     * Keys mirror parseCachedTasks, which reads bd and ed through getString and Long.parseLong, so
     * both times must serialize as plain numbers. Here the key c holds the creator, whereas in the
     * memo layout c holds the title.
     */
    private static JSONObject taskToJson(ScheduleDataItem item) {
        ScheduleTaskBean blob = (ScheduleTaskBean) item.mScheduleData;
        JSONObject json = new JSONObject();

        json.put("id", blob.getScheduleId());
        json.put("ts", blob.getTaskStatus());
        json.put("ed", blob.getScheduleEndTime());
        json.put("bd", blob.getScheduleStartTime());
        json.put("os", blob.isExpired() ? "Y" : "N");
        json.put("u", blob.getUrgencyLevel());
        json.put("tt", blob.getScheduleTitle());
        json.put("c", blob.getCreator());
        json.put("cn", blob.getCreatorName());

        return json;
    }

    /**
     * 解析缓存JSON数据，封装为日程列表
     */
    public static List<ScheduleDataItem> parseCachedItems(JSONObject jsonObject) {
        // Follows the same null and ordering rules as parseServerItems, but reads fields under the
        // short keys written by toCacheJson.
        if (jsonObject == null) {
            return null;
        }

        List<ScheduleDataItem> result = new ArrayList<>();

        List<ScheduleDataItem> list;

        // 会议
        JSONArray meetings = jsonObject.getJSONArray("meetingDatas");
        list = parseCachedMeetings(meetings);
        if (list != null && !list.isEmpty()) {
            result.addAll(list);
        }

        // 任务
        JSONArray tasks = jsonObject.getJSONArray("taskDatas");
        list = parseCachedTasks(tasks);
        if (list != null && !list.isEmpty()) {
            result.addAll(list);
        }

        // 事件
        JSONArray memos = jsonObject.getJSONArray("eventDatas");
        list = parseCachedMemos(memos);
        if (list != null && !list.isEmpty()) {
            result.addAll(list);
        }

        return result;
    }

    /**
     * Maps server meeting fields onto ScheduleMeetingBean and returns null for a null or empty
     * array so that callers skip it. Flags are compared with "Y" through TextUtils.equals, so a
     * missing flag reads as false.
     */
    private static List<ScheduleDataItem> parseServerMeetings(JSONArray jsonArray) {

        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }

        List<ScheduleDataItem> result = new ArrayList<>();
        int size = jsonArray.size();
        JSONObject jsonObject;
        ScheduleMeetingBean blob;

        for (int i = 0; i < size; i++) {
            blob = new ScheduleMeetingBean();
            jsonObject = jsonArray.getJSONObject(i);

            blob.setId(jsonObject.getString("meetingId"));
            blob.setTitle(jsonObject.getString("meetingName"));
            blob.setMeetingRoom(jsonObject.getString("meetingRoom"));
            blob.setStartTime(jsonObject.getLong("expectedStartTime"));
            blob.setEndTime(jsonObject.getLong("expectedEndTime"));
            blob.setCreator(jsonObject.getString("creatorWorkNumber"));
            blob.setDraft(TextUtils.equals("Y", jsonObject.getString("draftFlag")));
            blob.setJoinStatus(jsonObject.getString("joinSign"));
            blob.setRequired(TextUtils.equals("Y", jsonObject.getString("givenSign")));
            blob.setMeetingType(jsonObject.getString("meetingType"));
            blob.setSummaryExist(TextUtils.equals("Y", jsonObject.getString("recordSign")));
            blob.setAttachmentExist(TextUtils.equals("Y", jsonObject.getString("fileSign")));
            blob.setMeetingRoomId(jsonObject.getString("meetingRoomId"));

            // The cycle id is kept only when cycleSign is "Y" and a cycleInfo object is present;
            // otherwise it stays at the bean's default.
            if (TextUtils.equals("Y", jsonObject.getString("cycleSign"))) {
                blob.setCycle(true);
                JSONObject cycleInfo = jsonObject.getJSONObject("cycleInfo");
                if (cycleInfo != null) {
                    blob.setCycleId(cycleInfo.getString("cycleId"));
                }
            } else {
                blob.setCycle(false);
            }

            result.add(new ScheduleDataItem(blob));
        }

        return result;
    }

    /**
     * Inverse of meetingToJson: it reads the short keys that method writes, so renaming a key on
     * one side requires renaming it on the other.
     */
    private static List<ScheduleDataItem> parseCachedMeetings(JSONArray jsonArray) {

        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }

        List<ScheduleDataItem> result = new ArrayList<>();
        int size = jsonArray.size();
        JSONObject jsonObject;
        ScheduleMeetingBean blob;

        for (int i = 0; i < size; i++) {
            blob = new ScheduleMeetingBean();
            jsonObject = jsonArray.getJSONObject(i);

            blob.setId(jsonObject.getString("mId"));
            blob.setTitle(jsonObject.getString("mn"));
            blob.setMeetingRoom(jsonObject.getString("mr"));
            blob.setStartTime(jsonObject.getLong("st"));
            blob.setEndTime(jsonObject.getLong("et"));
            blob.setCreator(jsonObject.getString("cwr"));
            blob.setDraft(TextUtils.equals("Y", jsonObject.getString("df")));
            blob.setJoinStatus(jsonObject.getString("js"));
            blob.setRequired(TextUtils.equals("Y", jsonObject.getString("gs")));
            blob.setMeetingType(jsonObject.getString("meetingType"));
            blob.setSummaryExist(TextUtils.equals("Y", jsonObject.getString("rs")));
            blob.setAttachmentExist(TextUtils.equals("Y", jsonObject.getString("fs")));
            if (TextUtils.equals("Y", jsonObject.getString("cs"))) {
                blob.setCycle(true);
            } else blob.setCycle(false);

            result.add(new ScheduleDataItem(blob));
        }

        return result;
    }

    /**
     * Server memos carry content, startDate and endDate; the content becomes the bean's title.
     */
    private static List<ScheduleDataItem> parseServerMemos(JSONArray jsonArray) {

        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }

        List<ScheduleDataItem> result = new ArrayList<>();
        int size = jsonArray.size();
        JSONObject jsonObject;
        SchedulePersonalMemoBean blob;

        for (int i = 0; i < size; i++) {
            blob = new SchedulePersonalMemoBean();
            jsonObject = jsonArray.getJSONObject(i);

            blob.setId(jsonObject.getString("id"));
            blob.setTitle(jsonObject.getString("content"));
            blob.setStartTime(jsonObject.getLong("startDate"));
            blob.setEndTime(jsonObject.getLong("endDate"));

            result.add(new ScheduleDataItem(blob));
        }

        return result;
    }

    /**
     * Reads back the keys written by memoToJson, using the same null-or-empty early return as the
     * other parsers.
     */
    private static List<ScheduleDataItem> parseCachedMemos(JSONArray jsonArray) {

        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }

        List<ScheduleDataItem> result = new ArrayList<>();
        int size = jsonArray.size();
        JSONObject jsonObject;
        SchedulePersonalMemoBean blob;

        for (int i = 0; i < size; i++) {
            blob = new SchedulePersonalMemoBean();
            jsonObject = jsonArray.getJSONObject(i);

            blob.setId(jsonObject.getString("id"));
            blob.setTitle(jsonObject.getString("c"));
            blob.setStartTime(jsonObject.getLong("sd"));
            blob.setEndTime(jsonObject.getLong("ed"));

            result.add(new ScheduleDataItem(blob));
        }

        return result;
    }

    /**
     * Task times arrive as strings. A missing or empty time becomes 0 instead of failing, while a
     * non-numeric one throws NumberFormatException out of this method and ends the whole parse.
     */
    private static List<ScheduleDataItem> parseServerTasks(JSONArray jsonArray) {

        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }

        List<ScheduleDataItem> result = new ArrayList<>();
        int size = jsonArray.size();
        JSONObject jsonObject;
        ScheduleTaskBean blob;
        String time;

        for (int i = 0; i < size; i++) {
            blob = new ScheduleTaskBean();
            jsonObject = jsonArray.getJSONObject(i);

            blob.setId(jsonObject.getString("id"));
            blob.setTitle(jsonObject.getString("taskTitle"));

            time = jsonObject.getString("beginDate");
            if (TextUtils.isEmpty(time)) {
                blob.setStartTime(0l);
            } else {
                blob.setStartTime(Long.parseLong(time));
            }

            time = jsonObject.getString("endDate");
            if (TextUtils.isEmpty(time)) {
                blob.setEndTime(0l);
            } else {
                blob.setEndTime(Long.parseLong(time));
            }

            blob.setTaskStatus(jsonObject.getString("taskStatus"));
            // getIntValue yields 0 when urgent is missing, so a task without a level gets urgency
            // 0.
            blob.setUrgencyLevel(jsonObject.getIntValue("urgent"));
            blob.setExpired(TextUtils.equals("Y", jsonObject.getString("overSign")));
            blob.setCreator(jsonObject.getString("creator"));
            blob.setCreatorName(jsonObject.getString("creatorName"));

            result.add(new ScheduleDataItem(blob));
        }

        return result;
    }

    /**
     * Uses the same time handling as parseServerTasks, under the short keys written by taskToJson.
     */
    private static List<ScheduleDataItem> parseCachedTasks(JSONArray jsonArray) {

        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }

        List<ScheduleDataItem> result = new ArrayList<>();
        int size = jsonArray.size();
        JSONObject jsonObject;
        ScheduleTaskBean blob;
        String time;

        for (int i = 0; i < size; i++) {
            blob = new ScheduleTaskBean();
            jsonObject = jsonArray.getJSONObject(i);

            blob.setId(jsonObject.getString("id"));
            blob.setTitle(jsonObject.getString("tt"));

            time = jsonObject.getString("bd");
            if (TextUtils.isEmpty(time)) {
                blob.setStartTime(0l);
            } else {
                blob.setStartTime(Long.parseLong(time));
            }

            time = jsonObject.getString("ed");
            if (TextUtils.isEmpty(time)) {
                blob.setEndTime(0l);
            } else {
                blob.setEndTime(Long.parseLong(time));
            }

            blob.setTaskStatus(jsonObject.getString("ts"));
            blob.setUrgencyLevel(jsonObject.getIntValue("u"));
            blob.setExpired(TextUtils.equals("Y", jsonObject.getString("os")));
            blob.setCreator(jsonObject.getString("c"));
            blob.setCreatorName(jsonObject.getString("cn"));

            result.add(new ScheduleDataItem(blob));
        }

        return result;
    }

    // 按结束时间升序比较
    private static Comparator<ScheduleDataItem> endTimeComparator = new Comparator<ScheduleDataItem>() {
        @Override
        public int compare(ScheduleDataItem lhs, ScheduleDataItem rhs) {
            return compareEndTime(lhs, rhs);
        }

        // Returns -1 when lhs ends earlier and 1 otherwise. It returns 0 only when reading an end
        // time throws; that exception is logged instead of being propagated.
        private int compareEndTime(ScheduleDataItem lhs, ScheduleDataItem rhs) {
            try {
                long endLhs = lhs.getScheduleEndTime();
                long endRhs = rhs.getScheduleEndTime();

                if (endLhs < endRhs) {
                    return -1;
                } else {
                    return 1;
                }
            } catch (Exception e) {
                LogUtil.info("compare", Log.getStackTraceString(e));
            }

            return 0;
        }
    };

    /**
     * 根据结束时间对日程数据分类
     */
    public static Map<String, List<ScheduleDataItem>> groupByEndDate(List<ScheduleDataItem> items) {
        // Buckets items by getEndDateKey, so an item spanning several days lands only under its
        // end day. Items keep their input order inside each bucket. Null or empty input returns
        // null, and buildCalendarMonth checks for that before its lookups.
        if (items == null || items.isEmpty()) {
            return null;
        }

        Map<String, List<ScheduleDataItem>> maps = new HashMap<>();
        List<ScheduleDataItem> list;
        for (ScheduleDataItem item : items) {
            if (maps.containsKey(item.getEndDateKey())) {
                list = maps.get(item.getEndDateKey());
                list.add(item);
            } else {
                list = new ArrayList<>();
                list.add(item);
                maps.put(item.getEndDateKey(), list);
            }
        }

        return maps;
    }

    /**
     * 根据日期分类，将日程放到其覆盖的每个日期下，相同ID的日程只处理一次。
     */
    public static Map<String, List<ScheduleDataItem>> groupByDateKeys(List<ScheduleDataItem> maps) {
        // Each item is added under every key from getDateKeys, and only the first item for each
        // schedule id is used. Example: A (id 1, keys d1, d2), B (id 1, key d3) and C (id 2, no
        // keys) give {d1:[A], d2:[A]}. B is skipped as a duplicate id, and C has no key to be
        // filed under.
        if (maps == null || maps.isEmpty()) {
            return null;
        }

        Map<String, List<ScheduleDataItem>> result = new HashMap<>();
        List<ScheduleDataItem> list;
        List<String> keys;

        // ids is a list, so the duplicate check is a linear scan for each item.
        List<String> ids = new ArrayList<>();
        for (ScheduleDataItem item : maps) {
            if (ids.contains(item.getScheduleId())) {
                continue;
            } else {
                // The id is recorded before the key check, so an item with no date keys still
                // blocks later items that share its id.
                ids.add(item.getScheduleId());
            }

            keys = item.getDateKeys();
            if (keys == null || keys.isEmpty()) {
                continue;
            }

            int size = keys.size();
            for (int i = 0; i < size; i++) {
                if (result.containsKey(keys.get(i))) {
                    list = result.get(keys.get(i));
                    list.add(item);
                } else {
                    list = new ArrayList<>();
                    list.add(item);
                    result.put(keys.get(i), list);
                }
            }
        }

        return result;
    }

    /**
     * 统计有纪要的会议数据
     */
    public static int countWithSummary(List<ScheduleDataItem> items) {
        // Every item is cast to ScheduleMeetingBean, so the list must hold meetings only;
        // buildCalendarMonth passes just one day's meeting bucket.
        if (items == null) {
            return 0;
        }
        if (items.isEmpty()) {
            return 0;
        }

        int count = 0;
        int size = items.size();

        ScheduleMeetingBean blob;

        for (int i = 0; i < size; i++) {
            blob = (ScheduleMeetingBean) items.get(i).mScheduleData;
            if (blob.isSummaryExist()) {
                count++;
            }
        }

        return count;
    }

    /**
     * 构建日历视图数据
     */
    public static List<ScheduleCalendarBean> buildCalendarMonth(JSONObject jsonObject, int year, int month) {

        // Reads the short-key cache layout, not the server layout, so it expects JSON produced by
        // toCacheJson.
        if (jsonObject == null) {
            return null;
        }

        List<ScheduleDataItem> meetings = parseCachedMeetings(jsonObject.getJSONArray("meetingDatas"));
        List<ScheduleDataItem> tasks = parseCachedTasks(jsonObject.getJSONArray("taskDatas"));
        List<ScheduleDataItem> memos = parseCachedMemos(jsonObject.getJSONArray("eventDatas"));

        // Meetings and memos are filed only under their end day. Tasks go under every day from
        // getDateKeys, so a multi-day task shows on each day it covers.
        Map<String, List<ScheduleDataItem>> mapMeetings = groupByEndDate(meetings);
        Map<String, List<ScheduleDataItem>> mapTasks = groupByDateKeys(tasks);
        Map<String, List<ScheduleDataItem>> mapMemos = groupByEndDate(memos);

        // One bean is built for each returned day. The lookup key is day.toString(), which must
        // match the format of the items' date keys, or no day finds any items.
        List<CalendarBean> days = CalendarFactory.getDaysOfMonth(year, month);
        List<ScheduleCalendarBean> list = new ArrayList<>();

        CalendarBean day;
        ScheduleCalendarBean bean;
        String key;

        List<ScheduleDataItem> lists;

        int size = days.size();

        for (int i = 0; i < size; i++) {
            day = days.get(i);
            key = day.toString();
            bean = new ScheduleCalendarBean(day);
            // meetings is reused as the day's combined list of all three kinds, in meeting, task,
            // memo order; the parsed meeting list is no longer needed once it has been grouped.
            meetings = new ArrayList<>();

            if (mapMeetings != null && mapMeetings.containsKey(key)) {
                lists = mapMeetings.get(key);
                if (lists != null && !lists.isEmpty()) {
                    meetings.addAll(lists);
                    // scheduleCounts slot 0 counts meetings, slot 1 tasks and slot 2 memos. A day
                    // absent from a map leaves that slot at the bean's initial value.
                    bean.scheduleCounts[0] = lists.size();
                    // summaryCount is set only on days that have meetings, because
                    // countWithSummary accepts meeting items only.
                    bean.summaryCount = countWithSummary(lists);
                } else {
                    bean.scheduleCounts[0] = 0;
                }
            }

            if (mapTasks != null && mapTasks.containsKey(key)) {
                lists = mapTasks.get(key);
                if (lists != null && !lists.isEmpty()) {
                    meetings.addAll(lists);
                    bean.scheduleCounts[1] = lists.size();
                } else {
                    bean.scheduleCounts[1] = 0;
                }
            }

            if (mapMemos != null && mapMemos.containsKey(key)) {
                lists = mapMemos.get(key);
                if (lists != null && !lists.isEmpty()) {
                    meetings.addAll(lists);
                    bean.scheduleCounts[2] = lists.size();
                } else {
                    bean.scheduleCounts[2] = 0;
                }
            }

            // Every day receives a list, which is empty when nothing falls on that day.
            bean.scheduleList = meetings;

            list.add(bean);
        }

        return list;
    }

    /**
     * 统计日程缓存同步事件
     * {"src":"", "trgt": ""}
     * src: 数据来源
     * trgt：当前时间戳（System.currentTimeMillis）
     *
     * @param src 数据来源
     */
    public static void trackCacheSync(String src) {
        Map<String, String> param = new HashMap<>();
        param.put("src", src);
        param.put("trgt", String.valueOf(System.currentTimeMillis()));

        // The event name is fixed, so every source reports under one event and can be told apart
        // only by src.
        Analytics.getInstance().sendEvent("schedule_cache_sync_view", param);
    }

}
