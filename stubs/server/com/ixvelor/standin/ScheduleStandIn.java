/*
 * Stand-in for the schedule servers (newBamsBase / bamsBase) and the video meeting authorisation of
 * sfBaseServer, served through ServerStandIn: meetings, tasks, personal memos (events), the schedule cache,
 * schedule sharing (follow / authorise) and video meeting authorisations, all in memory. The RxVolley
 * requests carry no token (the real servers know their CAS session); the stand-in serves one device, so
 * they act for the account that logged in last. Work numbers are user ids. Answers use the bams envelope
 * {"result": "Y" | "N", "msg", "data"}.
 */
package com.ixvelor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ScheduleStandIn {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final List<String> PATHS = Arrays.asList("/schedule/getCache", "/schedule/bydatelist",
            "/schedule/event/add/own/event", "/schedule/event/get/own/event", "/schedule/event/update/own/event",
            "/schedule/event/delete/own/event", "/meeting/app/create", "/meeting/app/update", "/meeting/getMeetingById", "/meeting/cancel",
            "/mtask/create/task", "/mtask/getTask", "/meetingShare/follow/user/list", "/meetingShare/follow/add/user",
            "/meetingShare/follow/delete/user", "/meetingShare/share/user/list", "/meetingShare/share/add/user",
            "/meetingShare/share/delete/user", "/meetingShare/follow/list/meeting", "/meeting/meetingHistory",
            "/scheduleMeetingRecoder/check/recoder", "/scheduleMeetingRecoder/get/recoder", "/memberrest/join/phone",
            "/mtask/update", "/mtask/add/feedback", "/mtask/cancle", "/schedule/list", "/mtask/page/list",
            "/meetingShare/getShareMeetingContent", "/meeting/update/recorder",
            "/boardroom/list", "/boardroom/lock", "/meetingDraft/app/create/draft", "/meetingDraft/getMeetingById",
            "/boardroom/unlock", "/meetingDraft/app/update/draft", "/meetingDraft/cancel/draft", "/rest/schedule/bydatelist",
            "/mtask/update/mobile", "/sms/mtask/updateOperator/mobile", "/mtask/keyword/list",
            "/meetingDraft/trans/meeting", "/meeting/add/user", "/meeting/delete/user",
            "/mtask/add/participators", "/mtask/del/participators", "/meeting/joinMeeting", "/meeting/app/updateCycle",
            "/meeting/cancelCycle", "/meeting/checkMeetingCancleStatus");
    /** Paths that end in an id: minutes (for an attendee, for a shared card), confirming them and materials (meeting id), phone user id (account). */
    private static final List<String> ID_PATHS = Arrays.asList("/rest/nmeeting/fs38/app/meeting/new/recorderinfo/",
            "/rest/nmeeting/fsh/recorder/meeting/recorderinfo/",
            "/rest/nmeeting/fsh/app/confirm/", "/memberrest/getQSUserid/", "/rest/nmeeting/fs38/app/filelist/", "/mtask/judge/task/");

    private final ServerStandIn server;
    private final Map<String, JSONObject> meetings = new LinkedHashMap<>(); // meetingId -> meeting (+ "cancelled")
    private final Map<String, JSONObject> drafts = new LinkedHashMap<>();   // meetingId -> draft, seen by its creator
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>();    // taskId -> task
    private final Map<String, JSONObject> events = new LinkedHashMap<>();   // id -> memo (+ "owner")
    private final Map<Long, Set<Long>> follows = new HashMap<>();           // userId -> users whose schedule they follow
    private final Map<Long, Set<Long>> shares = new HashMap<>();            // userId -> users allowed to see it
    private final Map<Long, List<JSONObject>> videoAuths = new HashMap<>(); // userId -> video meeting authorisations
    private final List<JSONObject> rooms = new ArrayList<>();               // meeting rooms
    private final List<JSONObject> bookings = new ArrayList<>();            // {roomId, date, start, end, user}
    private final List<String> keywords = new ArrayList<>();                // words that offer turning a message into a task
    private long nextId = 5000;

    ScheduleStandIn(ServerStandIn server) {
        this.server = server;
    }

    void reset() {
        meetings.clear();
        drafts.clear();
        tasks.clear();
        events.clear();
        follows.clear();
        shares.clear();
        videoAuths.clear();
        rooms.clear();
        bookings.clear();
        keywords.clear();
    }

    // ---------------------------------------------------------------- seeding and inspection for tests

    /** A meeting the creator set up with the given attendees (required, not yet answered); returns its id. */
    public String addMeeting(String creatorMobile, String name, long start, long end, String... attendeeMobiles) {
        synchronized (server) {
            ServerStandIn.Account creator = server.requireAccount(creatorMobile);
            JSONArray users = new JSONArray();
            for (String mobile : attendeeMobiles) {
                users.add(obj("workNumber", String.valueOf(server.requireAccount(mobile).userId), "givenSign", "Y"));
            }
            return createMeeting(creator, obj("meetingName", name, "expectedStartTime", start,
                    "expectedEndTime", end, "meetingType", "QI_TA_HUI_YI", "meetingMode", "1", "users", users))
                    .getJSONObject("data").getString("meetingId");
        }
    }

    /** A personal memo of the user; returns its id. */
    public String addMemo(String mobile, String content, long start, long end) {
        synchronized (server) {
            return addEvent(server.requireAccount(mobile), obj("content", content, "startTime", String.valueOf(start),
                    "endTime", String.valueOf(end))).getJSONObject("data").getString("id");
        }
    }

    /** A waiting task the user created for themself, with no begin when begin is null; returns its id. */
    public String addTask(String mobile, String title, Long begin, long end) {
        synchronized (server) {
            return createTask(server.requireAccount(mobile), obj("taskTitle", title,
                    "beginDate", begin == null ? "" : String.valueOf(begin), "endDate", String.valueOf(end)))
                    .getJSONObject("data").getString("taskId");
        }
    }

    /** The owner lets the viewer see the details of the owner's schedule. */
    public void share(String ownerMobile, String viewerMobile) {
        synchronized (server) {
            setOf(shares, server.requireAccount(ownerMobile).userId).add(server.requireAccount(viewerMobile).userId);
        }
    }

    /** A video meeting authorisation of the user; returns its code. */
    public String addVideoAuth(String mobile, String name) {
        synchronized (server) {
            String id = String.valueOf(nextId++);
            String code = "VA" + id;
            listOf(server.requireAccount(mobile).userId).add(obj("authId", id, "authName", name, "authCode", code));
            return code;
        }
    }

    /** A meeting room at "province_building_floor_room"; returns its id. */
    public String addRoom(String address, int capacity) {
        synchronized (server) {
            String id = String.valueOf(nextId++);
            rooms.add(obj("meetingroomId", id, "meetingroomAddr", address, "meetingroomMaxpeople", String.valueOf(capacity),
                    "meetingroomConf", "投影-1"));
            return id;
        }
    }

    /** A word that, found in a chat message, offers to turn the message into a task. */
    public void addKeyword(String word) {
        synchronized (server) {
            keywords.add(word);
        }
    }

    /** The bookings of a room, as stored. */
    public List<JSONObject> bookingsOf(String roomId) {
        synchronized (server) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject b : bookings) {
                if (b.getString("roomId").equals(roomId)) {
                    list.add(b.clone());
                }
            }
            return list;
        }
    }

    /** The stored meeting itself, for a test to set what the app cannot (its mode, its online block). */
    public JSONObject meeting(String meetingId) {
        synchronized (server) {
            return meetings.get(meetingId);
        }
    }

    /** The recorder writes the minutes (on the web, not in the app): the summary and one topic with one decision. */
    public void writeMinutes(String meetingId, String html, String topic, String decision) {
        synchronized (server) {
            JSONObject m = meetings.get(meetingId);
            m.put("recordSign", "Y");
            m.put("recordContent", html);
            m.put("topics", JSON.parseArray(JSON.toJSONString(Arrays.asList(obj("meetingTopicTitle", topic,
                    "decisions", Arrays.asList(obj("content", decision, "reviewTime", m.getLong("expectedEndTime"),
                            "decisionUsers", Arrays.asList(obj("userSign", "0",
                                    "workNumber", m.getString("recorderWorkNumber"))))))))));
        }
    }

    /** Makes the meetings, in this order, the occurrences of one weekly cycle (four weeks long). */
    public void cycle(String... meetingIds) {
        synchronized (server) {
            String cycleId = String.valueOf(nextId++);
            for (String id : meetingIds) {
                meetings.get(id).put("cycleSign", "Y");
                meetings.get(id).put("cycleInfo", obj("cycleId", cycleId, "cycleType", "1", "cycleLength", 4));
            }
        }
    }

    /** Phone numbers called into the meeting. */
    public List<String> phoneParties(String meetingId) {
        synchronized (server) {
            return new ArrayList<>(phoneArray(meetings.get(meetingId)).toJavaList(String.class));
        }
    }

    /** The stored task itself, for a test to set what the app cannot (who takes part). */
    public JSONObject task(String taskId) {
        synchronized (server) {
            return tasks.get(taskId);
        }
    }

    /** Meetings, not cancelled, the user takes part in, as stored. */
    public List<JSONObject> meetingsOf(String mobile) {
        synchronized (server) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : meetings.values()) {
                if (!m.getBooleanValue("cancelled") && attendee(m, server.requireAccount(mobile).userId) != null) {
                    list.add(m.clone());
                }
            }
            return list;
        }
    }

    /** Tasks the user created, executes or takes part in, as stored. */
    public List<JSONObject> tasksOf(String mobile) {
        synchronized (server) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : tasks.values()) {
                if (involved(t, String.valueOf(server.requireAccount(mobile).userId))) {
                    list.add(t.clone());
                }
            }
            return list;
        }
    }

    /** Personal memos of the user, as stored. */
    public List<JSONObject> memosOf(String mobile) {
        synchronized (server) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject e : events.values()) {
                if (e.getLongValue("owner") == server.requireAccount(mobile).userId) {
                    list.add(e.clone());
                }
            }
            return list;
        }
    }

    /** User ids whose schedule the user follows. */
    public Set<Long> followed(String mobile) {
        synchronized (server) {
            return new LinkedHashSet<>(setOf(follows, server.requireAccount(mobile).userId));
        }
    }

    // ---------------------------------------------------------------- HTTP (called under the server's lock)

    /** The answer for a schedule path, or null when the path is not one of them. */
    JSONObject route(String path, Map<String, String> q, String body, ServerStandIn.Account me) {
        String id = null;
        for (String prefix : ID_PATHS) {
            if (path.startsWith(prefix)) {
                id = path.substring(prefix.length());
                path = prefix;
            }
        }
        if (id == null && !PATHS.contains(path)) {
            return null;
        }
        if (me == null) {
            return no("未登录");
        }
        JSONObject p = body == null || body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
        switch (path) {
            case "/schedule/getCache":
                return cache(me);
            case "/schedule/bydatelist":
                return byDate(me, Long.parseLong(q.get("calendarDate")));
            case "/rest/schedule/bydatelist":
                return dailyList(me, Long.parseLong(q.get("calendarDate")));
            case "/schedule/event/add/own/event":
                return addEvent(me, p);
            case "/schedule/event/get/own/event":
                return getEvent(me, p.getString("sid"));
            case "/schedule/event/update/own/event":
                return updateEvent(me, p);
            case "/schedule/event/delete/own/event":
                return ownEvent(me, p.getString("sid")) == null ? no("日程不存在") : yes(events.remove(p.getString("sid")));
            case "/meeting/app/create":
                return invited(me, createMeeting(me, p));
            case "/meeting/app/update":
                return updateMeeting(me, p);
            case "/meeting/getMeetingById":
                return getMeeting(me, q.get("meetingId"));
            case "/meeting/cancel":
                return cancelMeeting(me, p.getString("meetingId"));
            case "/meeting/joinMeeting":
                return answer(me, p.getString("meetingId"), p.getJSONObject("user"));
            case "/meeting/app/updateCycle":
                return updateCycle(me, p);
            case "/meeting/cancelCycle":
                return cancelCycle(me, p.getString("meetingId"));
            case "/meeting/checkMeetingCancleStatus":
                return getMeeting(me, q.get("meetingId")).getJSONObject("data") == null ? no("会议不存在或已取消") : yes(null);
            case "/boardroom/list":
                return roomList(p.getString("currDate"));
            case "/boardroom/lock":
                return lockRoom(me, p);
            case "/boardroom/unlock":
                return unlockRoom(me, p);
            case "/meeting/add/user":
            case "/meeting/delete/user":
                return changeAttendees(me, p.getString("meetingId"), p.getJSONArray("users"), path.endsWith("add/user"));
            case "/meeting/update/recorder":
                return changeRecorder(me, p.getString("meetingId"), p.getString("recorderWorkNumber"));
            case "/meeting/meetingHistory":
                return history(me, q.get("meetingId"));
            case "/rest/nmeeting/fs38/app/meeting/new/recorderinfo/":
                return minutes(getMeeting(me, id).getJSONObject("data"));
            case "/rest/nmeeting/fsh/recorder/meeting/recorderinfo/":
                return minutes(colleaguesMeeting(me, id));
            case "/rest/nmeeting/fsh/app/confirm/":
                return confirmMinutes(me, id);
            case "/scheduleMeetingRecoder/check/recoder":
                return checkRecorder(me, p.getString("meetingId"));
            case "/scheduleMeetingRecoder/get/recoder":
                return record(me, p.getString("meetingId"));
            case "/rest/nmeeting/fs38/app/filelist/":
                return getMeeting(me, id).getJSONObject("data") == null ? no("会议不存在或已取消") : yes(new JSONArray());
            case "/memberrest/getQSUserid/":
                return id.equals(String.valueOf(me.userId)) ? yes(obj("userId", "QS" + id)) : no("用户不存在");
            case "/memberrest/join/phone":
                return joinByPhone(me, p);
            case "/mtask/create/task":
                return assigned(me, createTask(me, p));
            case "/mtask/getTask":
                return tasks.containsKey(p.getString("taskId")) ? yes(tasks.get(p.getString("taskId"))) : no("任务不存在");
            case "/schedule/list":
                return meetingList(me, Long.parseLong(q.get("startdate")), Long.parseLong(q.get("enddate")) + 1);
            case "/meetingDraft/app/create/draft":
                return saveDraft(me, p);
            case "/meetingDraft/getMeetingById":
                return myDraft(me, q.get("meetingId")) == null ? no("草稿不存在") : yes(myDraft(me, q.get("meetingId")));
            case "/meetingDraft/trans/meeting":
                return sendDraft(me, p);
            case "/meetingDraft/app/update/draft":
                return updateDraft(me, p);
            case "/meetingDraft/cancel/draft":
                return myDraft(me, p.getString("meetingId")) == null ? no("草稿不存在") : yes(drafts.remove(p.getString("meetingId")));
            case "/mtask/page/list":
                return taskPage(me, p);
            case "/mtask/update":
                return taskStatus(me, p.getString("taskId"), p.getString("taskStatus"));
            case "/mtask/add/feedback":
                return feedback(me, p.getString("taskId"), p.getString("feedback"));
            case "/mtask/add/participators":
            case "/mtask/del/participators":
                return participators(me, p.getString("taskId"), p.getJSONArray("participators"), path.contains("add"));
            case "/mtask/cancle":
                return cancelTask(me, p.getString("taskId"));
            case "/mtask/update/mobile":
                return updateTask(me, p);
            case "/sms/mtask/updateOperator/mobile":
                return changeExecutor(me, p.getString("taskId"), p.getJSONArray("executors"));
            case "/mtask/judge/task/":
                return tasks.containsKey(id) ? yes(null) : no("任务不存在");
            case "/mtask/keyword/list":
                return yes(new JSONArray(new ArrayList<Object>(keywords)));
            case "/meetingShare/follow/user/list":
                return userList(setOf(follows, me.userId));
            case "/meetingShare/follow/add/user":
                return changeUsers(me, setOf(follows, me.userId), p.getString("userWorkNumbers"), true);
            case "/meetingShare/follow/delete/user":
                return changeUsers(me, setOf(follows, me.userId), p.getString("userWorkNumbers"), false);
            case "/meetingShare/share/user/list":
                return userList(setOf(shares, me.userId));
            case "/meetingShare/share/add/user":
                return changeUsers(me, setOf(shares, me.userId), p.getString("userWorkNumbers"), true);
            case "/meetingShare/share/delete/user":
                return changeUsers(me, setOf(shares, me.userId), p.getString("userWorkNumbers"), false);
            case "/meetingShare/getShareMeetingContent":
                return sharedMeeting(me, p.getString("meetingId"));
            case "/meetingShare/follow/list/meeting":
                return followedMeetings(me, p);
            default:
                return null;
        }
    }

    /** Video meeting authorisations of the user, one page (pageNo from 1) or all when paging is absent. */
    JSONArray videoAuths(ServerStandIn.Account me, JSONObject request) {
        JSONObject content = request.getJSONObject("content");
        List<JSONObject> all = listOf(me.userId);
        Integer no = content == null ? null : content.getInteger("pageNo");
        Integer size = content == null ? null : content.getInteger("pageSize");
        JSONArray page = new JSONArray();
        int from = no == null || size == null ? 0 : (Math.max(1, no) - 1) * size;
        int to = no == null || size == null ? all.size() : Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    // ---------------------------------------------------------------- schedule lists

    /** Every day from 45 days back to 90 days ahead; items in the short field names of the app's cache. */
    private JSONObject cache(ServerStandIn.Account me) {
        long start = midnight(System.currentTimeMillis()) - 45 * DAY;
        long end = midnight(System.currentTimeMillis()) + 90 * DAY;
        JSONArray ms = new JSONArray();
        JSONArray es = new JSONArray();
        JSONArray ts = new JSONArray();
        for (JSONObject m : myMeetings(me, start, end + DAY)) {
            ms.add(obj("mId", m.getString("meetingId"), "mn", m.getString("meetingName"),
                    "st", m.getLong("expectedStartTime"), "et", m.getLong("expectedEndTime"),
                    "mr", m.getString("meetingRoom"), "rs", m.getString("recordSign"), "fs", m.getString("fileSign"),
                    "cwr", m.getString("creatorWorkNumber"), "gs", m.getString("givenSign"), "js", m.getString("joinSign"),
                    "cs", m.getString("cycleSign"), "df", "N", "meetingType", m.getString("meetingType")));
        }
        for (JSONObject e : myEvents(me, start, end + DAY)) {
            es.add(obj("id", e.getString("id"), "c", e.getString("content"), "sd", e.getLong("startDate"),
                    "ed", e.getLong("endDate")));
        }
        for (JSONObject t : myTasks(me, start, end + DAY)) {
            ts.add(obj("id", t.getString("id"), "ts", t.getString("taskStatus"), "bd", t.getString("beginDate"),
                    "ed", t.getString("endDate"), "os", t.getString("overSign"), "u", t.getString("urgent"),
                    "tt", t.getString("taskTitle"), "c", t.getString("creator"), "cn", t.getString("creatorName")));
        }
        return yes(obj("startTime", start, "endTime", end, "meetingDatas", ms, "eventDatas", es, "taskDatas", ts));
    }

    /** The day's schedule; its meetings with the user's own drafts (draftFlag "Y") among them. */
    private JSONObject byDate(ServerStandIn.Account me, long day) {
        return yes(obj("meetingDatas", meetingsAndDrafts(me, day, day + DAY), "eventDatas", myEvents(me, day, day + DAY),
                "taskDatas", myTasks(me, day, day + DAY)));
    }

    /** The day's schedule for the daily to-do screen, its tasks under that screen's own field names. */
    private JSONObject dailyList(ServerStandIn.Account me, long day) {
        JSONArray ts = new JSONArray();
        for (JSONObject t : myTasks(me, day, day + DAY)) {
            ts.add(obj("task", t.getString("taskId"), "tasktitle", t.getString("taskTitle"),
                    "taskStatus", t.getString("taskStatus"), "beginDate", t.getString("beginDate"), "endDate", t.getString("endDate")));
        }
        JSONObject r = byDate(me, day);
        r.getJSONObject("data").put("taskDatas", ts);
        return r;
    }

    /** The user's meetings starting in [from, to), with the user's own join and required signs. */
    private List<JSONObject> myMeetings(ServerStandIn.Account me, long from, long to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : meetings.values()) {
            JSONObject user = attendee(m, me.userId);
            long st = m.getLongValue("expectedStartTime");
            if (!m.getBooleanValue("cancelled") && user != null && st >= from && st < to) {
                JSONObject o = m.clone();
                o.put("joinSign", user.getString("joinSign"));
                o.put("givenSign", user.getString("givenSign"));
                list.add(o);
            }
        }
        return list;
    }

    private List<JSONObject> myEvents(ServerStandIn.Account me, long from, long to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : events.values()) {
            long sd = e.getLongValue("startDate");
            if (e.getLongValue("owner") == me.userId && sd >= from && sd < to) {
                list.add(e);
            }
        }
        return list;
    }

    /** Tasks of the user whose span (begin, or end when no begin, to end) meets [from, to); overdue marked. */
    private List<JSONObject> myTasks(ServerStandIn.Account me, long from, long to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tasks.values()) {
            long end = Long.parseLong(t.getString("endDate"));
            String bd = t.getString("beginDate");
            long begin = bd == null || bd.isEmpty() ? end : Long.parseLong(bd);
            if (involved(t, String.valueOf(me.userId)) && begin < to && end >= from) {
                JSONObject o = t.clone();
                o.put("id", t.getString("taskId"));
                o.put("overSign", "2".equals(t.getString("taskStatus")) && end < System.currentTimeMillis() ? "Y" : "N");
                list.add(o);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- personal memos

    private JSONObject addEvent(ServerStandIn.Account me, JSONObject p) {
        JSONObject bad = badEvent(p);
        if (bad != null) {
            return bad;
        }
        String id = String.valueOf(nextId++);
        events.put(id, obj("id", id, "owner", me.userId, "content", p.getString("content"),
                "startDate", Long.parseLong(p.getString("startTime")), "endDate", Long.parseLong(p.getString("endTime"))));
        return yes(obj("id", id));
    }

    private JSONObject updateEvent(ServerStandIn.Account me, JSONObject p) {
        JSONObject e = ownEvent(me, p.getString("sid"));
        JSONObject bad = e == null ? no("日程不存在") : badEvent(p);
        if (bad != null) {
            return bad;
        }
        e.put("content", p.getString("content"));
        e.put("startDate", Long.parseLong(p.getString("startTime")));
        e.put("endDate", Long.parseLong(p.getString("endTime")));
        return yes(null);
    }

    private JSONObject badEvent(JSONObject p) {
        String content = p.getString("content");
        if (content == null || content.trim().isEmpty()) {
            return no("日程内容不能为空");
        }
        if (Long.parseLong(p.getString("startTime")) >= Long.parseLong(p.getString("endTime"))) {
            return no("开始时间须早于结束时间");
        }
        return null;
    }

    private JSONObject getEvent(ServerStandIn.Account me, String id) {
        JSONObject e = ownEvent(me, id);
        return e == null ? no("日程不存在") : yes(obj("eventData", e));
    }

    private JSONObject ownEvent(ServerStandIn.Account me, String id) {
        JSONObject e = id == null ? null : events.get(id);
        return e != null && e.getLongValue("owner") == me.userId ? e : null;
    }

    // ---------------------------------------------------------------- meetings

    /** The creator always attends (answered "Y"); the others wait for their answer ("P"). */
    private JSONObject createMeeting(ServerStandIn.Account me, JSONObject p) {
        String name = p.getString("meetingName");
        Long start = p.getLong("expectedStartTime");
        Long end = p.getLong("expectedEndTime");
        if (name == null || name.trim().isEmpty()) {
            return no("会议名称不能为空");
        }
        if (start == null || end == null || start >= end) {
            return no("会议开始时间须早于结束时间");
        }
        String id = String.valueOf(nextId++);
        JSONArray users = attendees(me, p.getJSONArray("users"), null);
        String recorder = p.getString("recorderWorkNumber");
        boolean cycle = "Y".equals(p.getString("cycleSign"));
        JSONObject cycleInfo = cycle ? p.getJSONObject("cycleInfo") : null;
        if (cycleInfo != null) {
            cycleInfo.put("cycleId", String.valueOf(nextId++));
        }
        meetings.put(id, obj("meetingId", id, "meetingName", name.trim(), "expectedStartTime", start,
                "expectedEndTime", end, "meetingType", p.getString("meetingType"), "meetingMode", p.getString("meetingMode"),
                "meetingRoom", p.getString("meetingRoom"), "meetingRoomId", p.getString("meetingRoomId"),
                "memo", p.getString("memo"), "remindTime", p.getString("remindTime"),
                "recorderWorkNumber", recorder == null || recorder.isEmpty() || "null".equals(recorder)
                        ? String.valueOf(me.userId) : recorder,
                "creatorWorkNumber", String.valueOf(me.userId), "recordSign", "N", "fileSign", "N", "draftFlag", "N",
                "cycleSign", cycleInfo != null ? "Y" : "N", "cycleInfo", cycleInfo, "users", users));
        return yes(obj("meetingId", id));
    }

    /** Each attendee of the meeting just created, but its creator, hears of it: an application message that opens it. */
    private JSONObject invited(ServerStandIn.Account me, JSONObject created) {
        JSONObject m = "Y".equals(created.getString("result")) ? meetings.get(created.getJSONObject("data").getString("meetingId")) : null;
        for (int i = 0; m != null && i < m.getJSONArray("users").size(); i++) {
            tell(me, m.getJSONArray("users").getJSONObject(i).getString("workNumber"), "AGENDA", m.getString("meetingName"),
                    me.name + " invited you to the meeting", "meetingId", m.getString("meetingId"));
        }
        return created;
    }

    /**
     * The creator first, then each colleague asked, once; one already in the meeting keeps the answer given,
     * a new one waits for it ("P").
     */
    private JSONArray attendees(ServerStandIn.Account me, JSONArray asked, JSONObject meeting) {
        JSONArray users = new JSONArray();
        users.add(meeting == null ? user(me.userId, "Y", "Y") : attendee(meeting, me.userId));
        for (int i = 0; asked != null && i < asked.size(); i++) {
            String wn = asked.getJSONObject(i).getString("workNumber");
            if (wn != null && !wn.isEmpty() && !wn.equals(String.valueOf(me.userId)) && !hasUser(users, wn)) {
                String given = asked.getJSONObject(i).getString("givenSign");
                JSONObject u = meeting == null ? null : attendee(meeting, parseId(wn));
                if (u != null) {
                    u.put("givenSign", "N".equals(given) ? "N" : "Y");
                } else {
                    u = user(parseId(wn), "P", given);
                    if (u.getString("userName") == null) {
                        u.put("userName", asked.getJSONObject(i).getString("userName"));
                    }
                }
                users.add(u);
            }
        }
        return users;
    }

    /**
     * The creator changes the meeting: its fields and who attends (those left out no longer see it in their
     * schedule); the cycle it belongs to stays.
     */
    private JSONObject updateMeeting(ServerStandIn.Account me, JSONObject p) {
        JSONObject m = getMeeting(me, p.getString("meetingId")).getJSONObject("data");
        String name = p.getString("meetingName");
        Long start = p.getLong("expectedStartTime");
        Long end = p.getLong("expectedEndTime");
        if (m == null) {
            return no("会议不存在或已取消");
        }
        if (!String.valueOf(me.userId).equals(m.getString("creatorWorkNumber"))) {
            return no("只有会议创建人可以修改会议");
        }
        if (name == null || name.trim().isEmpty()) {
            return no("会议名称不能为空");
        }
        if (start == null || end == null || start >= end) {
            return no("会议开始时间须早于结束时间");
        }
        String recorder = p.getString("recorderWorkNumber");
        m.putAll(obj("meetingName", name.trim(), "expectedStartTime", start, "expectedEndTime", end,
                "meetingType", p.getString("meetingType"), "meetingMode", p.getString("meetingMode"),
                "meetingRoom", p.getString("meetingRoom"), "meetingRoomId", p.getString("meetingRoomId"),
                "memo", p.getString("memo"), "remindTime", p.getString("remindTime"),
                "recorderWorkNumber", recorder == null || recorder.isEmpty() || "null".equals(recorder)
                        ? String.valueOf(me.userId) : recorder,
                "users", attendees(me, p.getJSONArray("users"), m)));
        return yes(null);
    }

    private JSONObject getMeeting(ServerStandIn.Account me, String id) {
        JSONObject m = id == null ? null : meetings.get(id);
        if (m == null || m.getBooleanValue("cancelled") || attendee(m, me.userId) == null) {
            return no("会议不存在或已取消");
        }
        return yes(m);
    }

    private JSONObject cancelMeeting(ServerStandIn.Account me, String id) {
        JSONObject m = id == null ? null : meetings.get(id);
        if (m == null || m.getBooleanValue("cancelled")) {
            return no("会议不存在或已取消");
        }
        if (!String.valueOf(me.userId).equals(m.getString("creatorWorkNumber"))) {
            return no("只有会议创建人可以取消会议");
        }
        m.put("cancelled", true);
        return yes(null);
    }

    /** An attendee answers for themself: attends ("Y"), undecided ("P") or declines ("N", with the reason). */
    private JSONObject answer(ServerStandIn.Account me, String id, JSONObject user) {
        JSONObject m = getMeeting(me, id).getJSONObject("data");
        String sign = user == null ? null : user.getString("joinSign");
        if (m == null) {
            return no("会议不存在或已取消");
        }
        if (!Arrays.asList("Y", "P", "N").contains(sign)) {
            return no("参会状态有误");
        }
        attendee(m, me.userId).putAll(obj("joinSign", sign, "cancelReason", user.getString("cancelReason")));
        return yes(null);
    }

    /** The occurrences of the meeting's cycle, not cancelled, from this one on (none when it has no cycle). */
    private List<JSONObject> cycleFrom(JSONObject m) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : meetings.values()) {
            if (m.getJSONObject("cycleInfo") != null && o.getJSONObject("cycleInfo") != null && !o.getBooleanValue("cancelled")
                    && m.getJSONObject("cycleInfo").getString("cycleId").equals(o.getJSONObject("cycleInfo").getString("cycleId"))
                    && o.getLongValue("expectedStartTime") >= m.getLongValue("expectedStartTime")) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * The creator changes the cycle from this occurrence on: each occurrence as updateMeeting changes one, its
     * start moved as this one's is, its length this one's; the cycle's settings (type, length, managers) as sent.
     */
    private JSONObject updateCycle(ServerStandIn.Account me, JSONObject p) {
        JSONObject m = getMeeting(me, p.getString("meetingId")).getJSONObject("data");
        List<JSONObject> occurrences = m == null ? new ArrayList<JSONObject>() : cycleFrom(m);
        if (occurrences.isEmpty() || p.getJSONObject("cycleInfo") == null) {
            return no("会议不存在或已取消");
        }
        long shift = p.getLongValue("expectedStartTime") - m.getLongValue("expectedStartTime");
        long length = p.getLongValue("expectedEndTime") - p.getLongValue("expectedStartTime");
        JSONObject cycleInfo = p.getJSONObject("cycleInfo");
        cycleInfo.put("cycleId", m.getJSONObject("cycleInfo").getString("cycleId"));
        for (JSONObject o : occurrences) {
            JSONObject one = p.clone();
            one.putAll(obj("meetingId", o.getString("meetingId"), "expectedStartTime", o.getLongValue("expectedStartTime") + shift,
                    "expectedEndTime", o.getLongValue("expectedStartTime") + shift + length));
            JSONObject r = updateMeeting(me, one);
            if (!"Y".equals(r.getString("result"))) {
                return r;
            }
            o.put("cycleInfo", cycleInfo.clone());
        }
        return yes(null);
    }

    /** The creator cancels the cycle from this occurrence on. */
    private JSONObject cancelCycle(ServerStandIn.Account me, String id) {
        JSONObject m = getMeeting(me, id).getJSONObject("data");
        List<JSONObject> occurrences = m == null ? new ArrayList<JSONObject>() : cycleFrom(m);
        if (occurrences.isEmpty()) {
            return no("会议不存在或已取消");
        }
        if (!String.valueOf(me.userId).equals(m.getString("creatorWorkNumber"))) {
            return no("只有会议创建人可以取消会议");
        }
        for (JSONObject o : occurrences) {
            o.put("cancelled", true);
        }
        return yes(null);
    }

    /** The rooms, each with who holds it on the day: "user:HH:mm,HH:mm;..." (the half hours booked). */
    private JSONObject roomList(String date) {
        JSONArray list = new JSONArray();
        for (JSONObject room : rooms) {
            StringBuilder stat = new StringBuilder();
            for (JSONObject b : bookings) {
                if (b.getString("roomId").equals(room.getString("meetingroomId")) && b.getString("date").equals(date)) {
                    stat.append(stat.length() == 0 ? "" : ";").append(b.getString("user")).append(':');
                    for (int m = minutes(b.getString("start")); m < minutes(b.getString("end")); m += 30) {
                        stat.append(String.format("%s%02d:%02d", m == minutes(b.getString("start")) ? "" : ",", m / 60, m % 60));
                    }
                }
            }
            JSONObject o = room.clone();
            o.put("userStat", stat.toString());
            list.add(o);
        }
        return obj("success", true, "datas", list);
    }

    /** Books a room for a time of a day that no one holds yet. */
    private JSONObject lockRoom(ServerStandIn.Account me, JSONObject p) {
        String roomId = p.getString("meetingroomId");
        String date = p.getString("currDate");
        int start = minutes(p.getString("startTime"));
        int end = minutes(p.getString("endTime"));
        if (!hasRoom(roomId) || date == null || start >= end) {
            return obj("success", false, "msg", "会议室或时间有误");
        }
        for (JSONObject b : bookings) {
            if (b.getString("roomId").equals(roomId) && b.getString("date").equals(date)
                    && start < minutes(b.getString("end")) && minutes(b.getString("start")) < end) {
                return obj("success", false, "msg", "会议室该时段已被预订");
            }
        }
        bookings.add(obj("roomId", roomId, "date", date, "start", p.getString("startTime"), "end", p.getString("endTime"),
                "user", String.valueOf(me.userId)));
        return obj("success", true);
    }

    /** Releases the user's own booking of a room for that time of the day. */
    private JSONObject unlockRoom(ServerStandIn.Account me, JSONObject p) {
        for (JSONObject b : bookings) {
            if (b.getString("roomId").equals(p.getString("meetingroomId")) && b.getString("date").equals(p.getString("currDate"))
                    && b.getString("start").equals(p.getString("startTime")) && b.getString("end").equals(p.getString("endTime"))
                    && b.getString("user").equals(String.valueOf(me.userId))) {
                bookings.remove(b);
                return obj("success", true);
            }
        }
        return obj("success", false, "msg", "没有该会议室的预订");
    }

    private boolean hasRoom(String roomId) {
        for (JSONObject room : rooms) {
            if (room.getString("meetingroomId").equals(roomId)) {
                return true;
            }
        }
        return false;
    }

    /** Minutes of the day of "HH:mm", -1 when it is not one. */
    private static int minutes(String time) {
        String[] hm = time == null ? new String[0] : time.split(":");
        return hm.length == 2 ? (int) (parseId(hm[0]) * 60 + parseId(hm[1])) : -1;
    }

    /** The user's meetings and own drafts starting in [from, to). */
    private JSONObject meetingList(ServerStandIn.Account me, long from, long to) {
        return yes(obj("meetingDatas", meetingsAndDrafts(me, from, to)));
    }

    private List<JSONObject> meetingsAndDrafts(ServerStandIn.Account me, long from, long to) {
        List<JSONObject> list = myMeetings(me, from, to);
        for (JSONObject d : drafts.values()) {
            long st = d.getLongValue("expectedStartTime");
            if (myDraft(me, d.getString("meetingId")) != null && st >= from && st < to) {
                list.add(d);
            }
        }
        return list;
    }

    /** A draft is checked as a meeting is, then kept apart from the meetings until it is sent. */
    private JSONObject saveDraft(ServerStandIn.Account me, JSONObject p) {
        JSONObject r = createMeeting(me, p);
        if ("Y".equals(r.getString("result"))) {
            JSONObject d = meetings.remove(r.getJSONObject("data").getString("meetingId"));
            d.put("draftFlag", "Y");
            drafts.put(d.getString("meetingId"), d);
        }
        return r;
    }

    private JSONObject myDraft(ServerStandIn.Account me, String id) {
        JSONObject d = id == null ? null : drafts.get(id);
        return d != null && String.valueOf(me.userId).equals(d.getString("creatorWorkNumber")) ? d : null;
    }

    /** The draft, as edited last, becomes a meeting; the answer's data is the new meeting's id. */
    private JSONObject sendDraft(ServerStandIn.Account me, JSONObject p) {
        if (myDraft(me, p.getString("meetingId")) == null) {
            return no("草稿不存在");
        }
        JSONObject r = invited(me, createMeeting(me, p));
        if ("Y".equals(r.getString("result"))) {
            drafts.remove(p.getString("meetingId"));
            r.put("data", r.getJSONObject("data").getString("meetingId"));
        }
        return r;
    }

    /** The creator's edits, checked as a meeting's are, take the draft's place under its id. */
    private JSONObject updateDraft(ServerStandIn.Account me, JSONObject p) {
        String id = p.getString("meetingId");
        if (myDraft(me, id) == null) {
            return no("草稿不存在");
        }
        JSONObject r = saveDraft(me, p);
        if (!"Y".equals(r.getString("result"))) {
            return r;
        }
        JSONObject d = drafts.remove(r.getJSONObject("data").getString("meetingId"));
        d.put("meetingId", id);
        drafts.put(id, d);
        return yes(null);
    }

    /** The creator invites (answer pending) or removes colleagues; the creator stays. */
    private JSONObject changeAttendees(ServerStandIn.Account me, String id, JSONArray asked, boolean add) {
        JSONObject m = getMeeting(me, id).getJSONObject("data");
        if (m == null) {
            return no("会议不存在或已取消");
        }
        if (!String.valueOf(me.userId).equals(m.getString("creatorWorkNumber"))) {
            return no("只有会议创建人可以修改参会人");
        }
        JSONArray users = m.getJSONArray("users");
        for (int i = 0; asked != null && i < asked.size(); i++) {
            String wn = asked.getJSONObject(i).getString("workNumber");
            JSONObject there = attendee(m, parseId(wn));
            if (add && there == null && server.account(parseId(wn)) != null) {
                users.add(user(parseId(wn), "P", asked.getJSONObject(i).getString("givenSign")));
            } else if (!add && there != null && !wn.equals(m.getString("creatorWorkNumber"))) {
                users.remove(there);
            }
        }
        return yes(null);
    }

    /** The creator hands the minutes to one of the attendees. */
    private JSONObject changeRecorder(ServerStandIn.Account me, String id, String recorder) {
        JSONObject m = getMeeting(me, id).getJSONObject("data");
        if (m == null) {
            return no("会议不存在或已取消");
        }
        if (!String.valueOf(me.userId).equals(m.getString("creatorWorkNumber"))) {
            return no("只有会议创建人可以指定纪要人");
        }
        if (attendee(m, parseId(recorder)) == null) {
            return no("纪要人须为参会人");
        }
        m.put("recorderWorkNumber", recorder);
        return yes(null);
    }

    /** The occurrences of the meeting's cycle (the meeting alone when it has none), as the history lists them. */
    private JSONObject history(ServerStandIn.Account me, String id) {
        JSONObject m = getMeeting(me, id).getJSONObject("data");
        if (m == null) {
            return no("会议不存在或已取消");
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : meetings.values()) {
            if (o == m || m.getJSONObject("cycleInfo") != null && o.getJSONObject("cycleInfo") != null
                    && m.getJSONObject("cycleInfo").getString("cycleId").equals(o.getJSONObject("cycleInfo").getString("cycleId"))) {
                list.add(obj("meetingId", o.getString("meetingId"), "expectedStartTime", o.getLong("expectedStartTime"),
                        "expectedEndTime", o.getLong("expectedEndTime"), "meetingRoom", o.getString("meetingRoom"),
                        "memo", o.getString("memo"), "recordSign", o.getString("recordSign"), "fileSign", "N",
                        "creatorWorkNumber", o.getString("creatorWorkNumber"),
                        "recorderWorkNumber", o.getString("recorderWorkNumber")));
            }
        }
        return yes(obj("meetingName", m.getString("meetingName"), "cycleInfo", m.getJSONObject("cycleInfo"),
                "meetingHistoryList", list));
    }

    /**
     * A meeting of a colleague, whose minutes card may have been shared with the user: the card goes through the IM,
     * which the server doesn't see, so any colleague of the creator's company may open it.
     */
    private JSONObject colleaguesMeeting(ServerStandIn.Account me, String id) {
        JSONObject m = id == null ? null : meetings.get(id);
        ServerStandIn.Account creator = m == null || m.getBooleanValue("cancelled") ? null
                : server.account(parseId(m.getString("creatorWorkNumber")));
        return creator != null && creator.depts.containsKey(me.currentCompanyId) ? m : null;
    }

    /** The minutes of the meeting the user may read: the meeting, the summary, who attended, who confirmed them ("sign"). */
    private JSONObject minutes(JSONObject m) {
        if (m == null || !"Y".equals(m.getString("recordSign"))) {
            return no(m == null ? "会议不存在或已取消" : "会议纪要尚未填写");
        }
        JSONArray users = new JSONArray();
        for (int i = 0; i < m.getJSONArray("users").size(); i++) {
            JSONObject u = m.getJSONArray("users").getJSONObject(i);
            users.add(obj("workNumber", u.getString("workNumber"), "sign", u.getBooleanValue("confirmed") ? "Y" : "N",
                    "givenSign", u.getString("givenSign"), "joinSign", u.getString("joinSign")));
        }
        return yes(obj("meetingId", m.getString("meetingId"), "meetingName", m.getString("meetingName"),
                "meetingStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(m.getLongValue("expectedStartTime"))),
                "recordContent", m.getString("recordContent"), "fileSign", "N", "shareSign", "Y", "users", users));
    }

    private JSONObject confirmMinutes(ServerStandIn.Account me, String id) {
        JSONObject m = getMeeting(me, id).getJSONObject("data");
        if (m == null || !"Y".equals(m.getString("recordSign"))) {
            return no(m == null ? "会议不存在或已取消" : "会议纪要尚未填写");
        }
        attendee(m, me.userId).put("confirmed", true);
        return yes(null);
    }

    private JSONObject checkRecorder(ServerStandIn.Account me, String id) {
        JSONObject m = getMeeting(me, id).getJSONObject("data");
        if (m == null) {
            return no("会议不存在或已取消");
        }
        boolean written = "Y".equals(m.getString("recordSign"));
        return yes(obj("recordInfoFlag", written ? "Y" : "N", "recordInfo", written ? obj("isnewFlag", "Y") : null,
                "recorderUserAccount", m.getString("recorderWorkNumber")));
    }

    /** The written minutes: the meeting, its attendees, its topics and decisions. */
    private JSONObject record(ServerStandIn.Account me, String id) {
        JSONObject m = getMeeting(me, id).getJSONObject("data");
        if (m == null || !"Y".equals(m.getString("recordSign"))) {
            return no(m == null ? "会议不存在或已取消" : "会议纪要尚未填写");
        }
        return yes(obj("meetingTitle", m.getString("meetingName"), "meetingRoom", m.getString("meetingRoom"),
                "expectedStartTime", m.getLong("expectedStartTime"), "expectedEndTime", m.getLong("expectedEndTime"),
                "recoderUsers", m.getJSONArray("users"), "topics", m.getJSONArray("topics"),
                "meetingFiles", new JSONArray(), "shareFlag", "Y"));
    }

    /** An attendee calls a phone into a meeting that has not ended. */
    private JSONObject joinByPhone(ServerStandIn.Account me, JSONObject p) {
        JSONObject m = getMeeting(me, p.getString("meetingId")).getJSONObject("data");
        if (m == null || !("QS" + me.userId).equals(p.getString("userId"))) {
            return no("会议不存在或已取消");
        }
        if (m.getLongValue("expectedEndTime") < System.currentTimeMillis()) {
            return no("会议已结束");
        }
        JSONArray parties = p.getJSONArray("partyList");
        for (int i = 0; parties != null && i < parties.size(); i++) {
            phoneArray(m).add(parties.getJSONObject(i).getString("phone"));
        }
        return yes(null);
    }

    private static JSONArray phoneArray(JSONObject meeting) {
        if (meeting.getJSONArray("phoneParties") == null) {
            meeting.put("phoneParties", new JSONArray());
        }
        return meeting.getJSONArray("phoneParties");
    }

    private JSONObject user(long userId, String joinSign, String givenSign) {
        ServerStandIn.Account a = server.account(userId);
        return obj("userName", a == null ? null : a.name, "workNumber", String.valueOf(userId), "userSign", "0",
                "givenSign", "N".equals(givenSign) ? "N" : "Y", "userEmail", a == null ? null : a.email, "joinSign", joinSign);
    }

    private static boolean hasUser(JSONArray users, String workNumber) {
        for (int i = 0; i < users.size(); i++) {
            if (workNumber.equals(users.getJSONObject(i).getString("workNumber"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject attendee(JSONObject meeting, long userId) {
        JSONArray users = meeting.getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            if (String.valueOf(userId).equals(users.getJSONObject(i).getString("workNumber"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tasks

    /** A new task waits ("2"); its executor is the one named, else the creator. */
    private JSONObject createTask(ServerStandIn.Account me, JSONObject p) {
        JSONObject bad = badTask(p);
        if (bad != null) {
            return bad;
        }
        String title = p.getString("taskTitle");
        String begin = p.getString("beginDate");
        String end = p.getString("endDate");
        JSONArray executors = workNumbers(p.getJSONArray("executors"));
        if (executors.isEmpty()) {
            executors.add(String.valueOf(me.userId));
        }
        String id = String.valueOf(nextId++);
        String urgent = p.getString("urgent");
        String remindType = p.getString("remindType");
        tasks.put(id, obj("taskId", id, "taskTitle", title.trim(), "taskContent", p.getString("taskContent"),
                "beginDate", begin, "endDate", end, "taskSource", p.getString("taskSource"),
                "urgent", urgent == null || urgent.isEmpty() ? "1" : urgent,
                "remindType", remindType == null || remindType.isEmpty() ? "0" : remindType,
                "remindDate", p.getString("remindDate"), "creator", String.valueOf(me.userId), "creatorName", me.name,
                "executors", executors, "participators", workNumbers(p.getJSONArray("participators")),
                "taskStatus", "2", "feedbacks", new JSONArray(), "optHistorys", new JSONArray()));
        return yes(obj("taskId", id));
    }

    /** Each executor of the task just created, but its creator, hears of it: an application message that opens it. */
    private JSONObject assigned(ServerStandIn.Account me, JSONObject created) {
        JSONObject t = "Y".equals(created.getString("result")) ? tasks.get(created.getJSONObject("data").getString("taskId")) : null;
        for (int i = 0; t != null && i < t.getJSONArray("executors").size(); i++) {
            tell(me, t.getJSONArray("executors").getString(i), "ntsc", t.getString("taskTitle"),
                    me.name + " assigned the task to you", "task", t.getString("taskId"));
        }
        return created;
    }

    /** The information server sends the colleague (work number), unless it is the user, a message that opens a task or meeting. */
    private void tell(ServerStandIn.Account me, String workNumber, String type, String title, String content, String param,
                      String id) {
        ServerStandIn.Account to = server.account(parseId(workNumber));
        if (to != null && to.userId != me.userId) {
            server.information().sendJumpMessage(to, me, type, title, content, param, id);
        }
    }

    private static JSONObject badTask(JSONObject p) {
        String title = p.getString("taskTitle");
        String end = p.getString("endDate");
        if (title == null || title.trim().isEmpty()) {
            return no("任务标题不能为空");
        }
        if (end == null || end.isEmpty() || parseId(end) <= 0) {
            return no("任务结束时间不能为空");
        }
        String begin = p.getString("beginDate");
        if (begin != null && !begin.isEmpty() && Long.parseLong(begin) > Long.parseLong(end)) {
            return no("任务开始时间须早于结束时间");
        }
        return null;
    }

    /** The creator changes the task: title, note, times, urgency, reminder, executor and participants. */
    private JSONObject updateTask(ServerStandIn.Account me, JSONObject p) {
        JSONObject t = p.getString("taskId") == null ? null : tasks.get(p.getString("taskId"));
        JSONObject bad = t == null ? no("任务不存在") : !String.valueOf(me.userId).equals(t.getString("creator"))
                ? no("只有创建人可以修改任务") : badTask(p);
        if (bad != null) {
            return bad;
        }
        JSONArray executors = workNumbers(p.getJSONArray("executors"));
        t.putAll(obj("taskTitle", p.getString("taskTitle").trim(), "taskContent", p.getString("taskContent"),
                "beginDate", p.getString("beginDate"), "endDate", p.getString("endDate"), "urgent", p.getString("urgent"),
                "remindType", p.getString("remindType"), "remindDate", p.getString("remindDate"),
                "executors", executors.isEmpty() ? t.getJSONArray("executors") : executors,
                "participators", workNumbers(p.getJSONArray("participators"))));
        return yes(null);
    }

    /** Why the user (work number wn) may not change task t: it is missing, or they are neither its creator nor an executor; null when they may. */
    private static JSONObject notCreatorOrExecutor(JSONObject t, String wn, String refusal) {
        if (t == null) {
            return no("任务不存在");
        }
        return wn.equals(t.getString("creator")) || t.getJSONArray("executors").contains(wn) ? null : no(refusal);
    }

    /** The creator or the executor hands the task to a colleague, who becomes its executor. */
    private JSONObject changeExecutor(ServerStandIn.Account me, String id, JSONArray executors) {
        JSONObject t = id == null ? null : tasks.get(id);
        String wn = String.valueOf(me.userId);
        JSONObject refused = notCreatorOrExecutor(t, wn, "只有创建人或执行人可以更换执行人");
        if (refused != null) {
            return refused;
        }
        String account = executors == null || executors.isEmpty() ? null : executors.getJSONObject(0).getString("account");
        if (server.account(parseId(account)) == null) {
            return no("用户不存在");
        }
        t.put("executors", new JSONArray(new ArrayList<Object>(Arrays.asList(account))));
        return yes(null);
    }

    /** The user's tasks in one role (1 creator, 2 executor, 3 participant, else any) and status, a page from 1. */
    private JSONObject taskPage(ServerStandIn.Account me, JSONObject p) {
        String wn = String.valueOf(me.userId);
        int role = p.getIntValue("taskRole");
        JSONArray all = new JSONArray();
        for (JSONObject t : tasks.values()) {
            boolean mine = role == 1 ? wn.equals(t.getString("creator")) : role == 2
                    ? t.getJSONArray("executors").contains(wn) : role == 3
                    ? t.getJSONArray("participators").contains(wn) : involved(t, wn);
            if (mine && t.getString("taskStatus").equals(p.getString("taskStatus"))) {
                String executor = t.getJSONArray("executors").getString(0);
                all.add(obj("taskId", t.getString("taskId"), "beginDate", t.getString("beginDate"),
                        "endDate", t.getString("endDate"), "taskTitle", t.getString("taskTitle"),
                        "taskStatus", t.getString("taskStatus"), "urgent", t.getString("urgent"),
                        "creator", t.getString("creator"), "creatorName", t.getString("creatorName"),
                        "executor", executor, "executorName", server.account(parseId(executor)).name));
            }
        }
        int size = Math.max(1, p.getIntValue("pageSize"));
        int from = Math.min(all.size(), (Math.max(1, p.getIntValue("pageNum")) - 1) * size);
        return yes(obj("dataTotal", all.size(), "taskDatas",
                new JSONArray(all.subList(from, Math.min(all.size(), from + size)))));
    }

    /** The creator or an executor finishes ("1") or reopens ("2") the task; each change is kept in its history. */
    private JSONObject taskStatus(ServerStandIn.Account me, String id, String status) {
        JSONObject t = id == null ? null : tasks.get(id);
        String wn = String.valueOf(me.userId);
        JSONObject refused = notCreatorOrExecutor(t, wn, "只有创建人或执行人可以修改任务状态");
        if (refused != null) {
            return refused;
        }
        if (!"1".equals(status) && !"2".equals(status)) {
            return no("任务状态有误");
        }
        t.put("taskStatus", status);
        t.getJSONArray("optHistorys").add(obj("operator", wn, "operatorName", me.name, "operationType", status,
                "operationDescribe", "1".equals(status) ? "完成了任务" : "重启了任务",
                "operationDate", String.valueOf(System.currentTimeMillis())));
        return yes(null);
    }

    /** The creator or an executor adds or removes those who follow the task. */
    private JSONObject participators(ServerStandIn.Account me, String id, JSONArray people, boolean add) {
        JSONObject t = id == null ? null : tasks.get(id);
        String wn = String.valueOf(me.userId);
        JSONObject refused = notCreatorOrExecutor(t, wn, "只有创建人或执行人可以修改参与人");
        if (refused != null) {
            return refused;
        }
        for (Object one : workNumbers(people)) {
            t.getJSONArray("participators").remove(one);
            if (add && server.account(parseId((String) one)) != null) {
                t.getJSONArray("participators").add(one);
            }
        }
        return yes(null);
    }

    /** Anyone taking part replies on the task. */
    private JSONObject feedback(ServerStandIn.Account me, String id, String text) {
        JSONObject t = id == null ? null : tasks.get(id);
        if (t == null || !involved(t, String.valueOf(me.userId))) {
            return no("任务不存在");
        }
        if (text == null || text.trim().isEmpty()) {
            return no("回复内容不能为空");
        }
        JSONObject f = obj("feedbackId", String.valueOf(nextId++), "feedback", text, "feedbacker",
                String.valueOf(me.userId), "feedbackName", me.name, "feedbackDate", String.valueOf(System.currentTimeMillis()));
        t.getJSONArray("feedbacks").add(0, f);
        return yes(f);
    }

    private JSONObject cancelTask(ServerStandIn.Account me, String id) {
        JSONObject t = id == null ? null : tasks.get(id);
        if (t == null) {
            return no("任务不存在");
        }
        if (!String.valueOf(me.userId).equals(t.getString("creator"))) {
            return no("只有创建人可以删除任务");
        }
        tasks.remove(id);
        return yes(null);
    }

    private static JSONArray workNumbers(JSONArray people) {
        JSONArray list = new JSONArray();
        for (int i = 0; people != null && i < people.size(); i++) {
            String wn = people.getJSONObject(i).getString("userWorkNumber");
            if (wn != null && !wn.isEmpty() && !list.contains(wn)) {
                list.add(wn);
            }
        }
        return list;
    }

    private static boolean involved(JSONObject task, String workNumber) {
        return workNumber.equals(task.getString("creator")) || task.getJSONArray("executors").contains(workNumber)
                || task.getJSONArray("participators").contains(workNumber);
    }

    // ---------------------------------------------------------------- sharing

    private static JSONObject userList(Set<Long> ids) {
        JSONArray data = new JSONArray();
        for (Long id : ids) {
            data.add(obj("userWorkNumber", String.valueOf(id)));
        }
        return yes(data);
    }

    /** Adds or removes colleagues (comma-separated work numbers); the user's own number is refused. */
    private JSONObject changeUsers(ServerStandIn.Account me, Set<Long> set, String workNumbers, boolean add) {
        List<Long> ids = new ArrayList<>();
        for (String wn : workNumbers == null ? new String[0] : workNumbers.split(",")) {
            ServerStandIn.Account a = server.account(parseId(wn));
            if (a == null || a.userId == me.userId || !a.depts.containsKey(me.currentCompanyId)) {
                return no("用户不存在");
            }
            ids.add(a.userId);
        }
        if (ids.isEmpty()) {
            return no("请选择用户");
        }
        if (add) {
            set.addAll(ids);
        } else {
            set.removeAll(ids);
        }
        return yes(null);
    }

    /** Another user's meetings in a time range; names only when that user shares with the asker. */
    private JSONObject followedMeetings(ServerStandIn.Account me, JSONObject p) {
        long owner = parseId(p.getString("userWorkNumber"));
        if (server.account(owner) == null) {
            return no("用户不存在");
        }
        boolean shared = setOf(shares, owner).contains(me.userId);
        JSONArray list = new JSONArray();
        for (JSONObject m : myMeetings(server.account(owner), p.getLongValue("expectedStartTime"),
                p.getLongValue("expectedEndTime") + 1)) {
            list.add(shared ? m : obj("meetingId", m.getString("meetingId"),
                    "expectedStartTime", m.getLong("expectedStartTime"), "expectedEndTime", m.getLong("expectedEndTime")));
        }
        return yes(obj("followSign", setOf(follows, me.userId).contains(owner) ? "Y" : "N",
                "shareSign", shared ? "Y" : "N", "meetings", list));
    }

    /** A meeting seen through the schedule of an attendee who shares with the asker. */
    private JSONObject sharedMeeting(ServerStandIn.Account me, String id) {
        JSONObject m = id == null ? null : meetings.get(id);
        JSONArray users = m == null || m.getBooleanValue("cancelled") ? new JSONArray() : m.getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            long owner = parseId(users.getJSONObject(i).getString("workNumber"));
            if (owner == me.userId || setOf(shares, owner).contains(me.userId)) {
                JSONObject o = m.clone();
                o.put("meeting_room_id", m.getString("meetingRoomId"));
                return yes(o);
            }
        }
        return no("无权查看该会议");
    }

    // ---------------------------------------------------------------- helpers

    private Set<Long> setOf(Map<Long, Set<Long>> map, long userId) {
        Set<Long> set = map.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(userId, set);
        }
        return set;
    }

    private List<JSONObject> listOf(long userId) {
        List<JSONObject> list = videoAuths.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            videoAuths.put(userId, list);
        }
        return list;
    }

    private static long midnight(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long parseId(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject yes(Object data) {
        return obj("result", "Y", "msg", "success", "data", data);
    }

    private static JSONObject no(String msg) {
        return obj("result", "N", "msg", msg);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
