/*
 * Mirrors meetings into the system calendar through the CalendarContract content provider. Each
 * event carries the meeting id in its ORIGINAL_ID column, which is how updateEvent, deleteEvent
 * and updateAllReminders find it again. Events go into the first calendar the provider returns;
 * when there is none, a local calendar for the current user is created and the query repeated.
 * Reminders are added only to meetings that have not started yet, using the "meeting_remind"
 * switch and the "meeting_remind_time" minutes from the app's settings file. updateEvent and
 * deleteEvent do nothing unless the calendar feature is enabled in AppManager.
 */
package com.ixvelor.sfim.information.dialog.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.TimeZone;

/**
 * 公务提醒类
 */
public class MeetingNotifier {

    /**
     * Raw provider URIs used for queries and inserts; createLocalCalendar uses
     * Calendars.CONTENT_URI instead.
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";

    private static String eventsUri = "content://com.android.calendar/events";

    private static String remindersUri = "content://com.android.calendar/reminders";

    /**
     * Account type written into the created calendar and into its sync-adapter query parameters.
     */
    private static String accountType = "com.android.exchange";

    private static String calendarName = "meeting_calendar";

    private static String isOpenKey = "isopen";

    /**
     * Builds a visible calendar with owner access, named after the current user, keyed to their
     * email and set to the device's default time zone. The insert goes through a URI marked
     * CALLER_IS_SYNCADAPTER with the account name and type, because the calendar provider accepts
     * new calendars only from sync adapters.
     */
    private static void createLocalCalendar(Context context) {
        MeBean user = AccountManager.getCurrentUser();
        TimeZone timeZone = TimeZone.getDefault();

        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, user.name);

        value.put(Calendars.ACCOUNT_NAME, user.email);
        value.put(Calendars.ACCOUNT_TYPE, accountType);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, user.name);
        value.put(Calendars.VISIBLE, 1);
        value.put(Calendars.CALENDAR_COLOR, 0xff738359);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        value.put(Calendars.SYNC_EVENTS, 1);
        value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(Calendars.OWNER_ACCOUNT, user.email);
        value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Calendars.CONTENT_URI;
        calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, user.email)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType).build();

        context.getContentResolver().insert(calendarUri, value);

    }

    private static boolean isCalendarEnabled(Context context) {
        return AppManager.getInstance().isEnabled("calendar");
    }

    /**
     * Inserts a calendar event for the meeting and, if the meeting is still in the future and
     * reminders are switched on, one alert reminder. For a meeting starting at 10:00 when the time
     * is 09:30, the difference is negative, so the reminder is added with the stored minutes. A
     * meeting that has already started gets no reminder.
     */
    public static void addEvent(Context context, MeetingListBean meeting) {

        String calId = getOrCreateCalendarId(context);
        if (TextUtils.isEmpty(calId)) {
            LogUtil.error("CalendarUtils", "writeEvent failed calid is null");
            return;
        }

        ContentValues event = new ContentValues();// 创建ContentValues

        event.put(Events.TITLE, meeting.getMeetingName());

        // Stored as the string returned by getOrCreateCalendarId.
        event.put(Events.CALENDAR_ID, calId); // 插入事件关联的ID

        // 添加会议的ID,方便查询
        event.put(Events.ORIGINAL_ID, meeting.getMeetingId());

        event.put(Events.EVENT_LOCATION, meeting.getMeetingRoom()); // 插入事件的地点

        long startTime = meeting.getExpectedStartTime();

        long endTime = meeting.getExpectedEndTime();

        event.put(Events.DTSTART, startTime); // 插入事件的开始时间

        event.put(Events.DTEND, endTime);// 插入事件的结束时间

        event.put(Events.HAS_ALARM, 1);

        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());// 插入时区

        // 添加事件
        Uri eventUri = context.getContentResolver().insert(Uri.parse(eventsUri), event);// 返回新插入事件的URI

        if ((System.currentTimeMillis() - startTime) < 0) {

            String fileName = AppPreferences.getSettingFileName();
            String isRemindOpen = PreferenceUtil.getString(context, fileName,
                    "meeting_remind");
            String remindTime = PreferenceUtil.getString(context, fileName,
                    "meeting_remind_time");

            // -1 stands for no reminder, and it stays so unless the switch is "1" and a time is
            // stored.
            int minutes = -1;
            // 如果提醒打开 获取提醒时间
            if (isRemindOpen != null && isRemindOpen.equals("1") && remindTime != null) {
                minutes = Integer.parseInt(remindTime);
            }

            if (minutes != -1) {
                // The new event's id is the last path segment of the URI the insert returned, and
                // the reminder row links to it through EVENT_ID.
                long eventId = Long.parseLong(eventUri.getLastPathSegment());

                // 插入提醒信息
                ContentValues reminders = new ContentValues();
                reminders.put(Reminders.EVENT_ID, eventId);
                reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);

                reminders.put(Reminders.MINUTES, minutes);

                context.getContentResolver().insert(Uri.parse(remindersUri), reminders);
            }
        }
    }

    /**
     * Takes the _id of the first calendar row of any account, or the empty string when the
     * provider has none; getOrCreateCalendarId relies on that empty string to decide to create a
     * calendar.
     */
    private static String queryCalendarId(Context context) {
        Cursor calendarCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null,
                null, null, null);

        String localId = "";
        if (calendarCursor.getCount() > 0) {
            calendarCursor.moveToFirst();
            localId = calendarCursor.getString(calendarCursor.getColumnIndex(Calendars._ID));
            calendarCursor.close();
        }

        return localId;
    }

    private static String getOrCreateCalendarId(Context context) {
        String calendarId = queryCalendarId(context);

        if (TextUtils.isEmpty(calendarId)) {
            createLocalCalendar(context);
            calendarId = queryCalendarId(context);
        }

        return calendarId;
    }

    /**
     * Applies the meeting's current name, times and room to its existing event, or adds a new
     * event when no event matches the meeting id. Unlike addEvent, it does nothing unless both the
     * calendar feature and the reminder switch are on.
     */
    public static void updateEvent(Context context, MeetingListBean meeting) {

        if (!isCalendarEnabled(context)) {
            return;
        }

        String fileName = AppPreferences.getSettingFileName();
        String isRemindOpen = PreferenceUtil.getString(context, fileName,
                "meeting_remind");

        // 公务日程未开启 ,返回
        if (isRemindOpen == null || !isRemindOpen.equals("1")) {
            return;
        }

        String meetingId = meeting.getMeetingId();

        Cursor queryCursor = context.getContentResolver().query(Uri.parse(eventsUri), null,
                "original_id=?", new String[]{ meetingId }, null);

        if (queryCursor != null && queryCursor.getCount() > 0) {

            // When several events share the meeting id, the last row returned is the one updated.
            queryCursor.moveToLast();

            String eventId = queryCursor.getString(queryCursor.getColumnIndex(Events._ID));

            ContentValues event = new ContentValues();

            long startTime = meeting.getExpectedStartTime();

            long endTime = meeting.getExpectedEndTime();

            event.put(Events.TITLE, meeting.getMeetingName());

            event.put(Events.DTSTART, startTime); // 插入事件的开始时间

            event.put(Events.DTEND, endTime);
            // 修改地点

            event.put(Events.EVENT_LOCATION, meeting.getMeetingRoom());

            context.getContentResolver().update(Uri.parse(eventsUri), event, Events._ID + "=?",
                    new String[]{ eventId });

            if ((System.currentTimeMillis() - startTime) < 0) {

                String str = PreferenceUtil.getString(context, fileName,
                        "meeting_remind_time");

                // Only a stored time is required here, since the reminder switch was already
                // checked at the top.
                int minutes = -1;
                // 如果提醒打开 获取提醒时间
                if (str != null) {
                    minutes = Integer.parseInt(str);
                }

                if (minutes != -1) {

                    Cursor cursor = context.getContentResolver().query(
                            Uri.parse(remindersUri), null, Reminders.EVENT_ID + "=?",
                            new String[]{ eventId }, null);

                    // Existing reminders get the new minutes, and each pass of the loop sets
                    // MINUTES on every reminder row of the event. When the event has no reminder
                    // yet, one alert is inserted instead.
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ContentValues update = new ContentValues();
                            update.put(Reminders.MINUTES, minutes);
                            context.getContentResolver().update(Uri.parse(remindersUri),
                                    update, Reminders.EVENT_ID + "=?", new String[]{ eventId });
                        }
                    } else {
                        // 插入提醒信息
                        ContentValues reminders = new ContentValues();
                        reminders.put(Reminders.EVENT_ID, eventId);
                        reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                        reminders.put(Reminders.MINUTES, minutes);
                        context.getContentResolver().insert(Uri.parse(remindersUri), reminders);
                    }
                    cursor.close();
                }
            }

        } else {
            addEvent(context, meeting);
        }

        if (queryCursor != null) {
            queryCursor.close();
        }
    }

    /**
     * Deletes the last event row whose ORIGINAL_ID matches the meeting id. The row id is read
     * through Reminders._ID, which names the same _id column as Events._ID.
     */
    public static void deleteEvent(Context context, MeetingListBean meeting) {
        if (!isCalendarEnabled(context)) {
            return;
        }

        String meetingId = meeting.getMeetingId();

        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null,
                "original_id=?", new String[]{ meetingId }, null);

        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            String event_id = cursor.getString(cursor.getColumnIndex(Reminders._ID));
            context.getContentResolver().delete(Uri.parse(eventsUri), "_id=?",
                    new String[]{ event_id });
        }
        cursor.close();
    }

    /**
     * Rewrites reminders for every event that has ORIGINAL_ID set and has not started: existing
     * reminders are deleted, and unless time is "-1", one alert is inserted with the new minutes.
     * For time "15", each future meeting ends up with a single 15-minute alert; past events are
     * left alone.
     */
    public static void updateAllReminders(String time, Context context) {

        int minutes = Integer.parseInt(time);

        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null,
                "original_id is not null", null, null);

        while (cursor.moveToNext()) {
            String event_id = cursor.getString(cursor.getColumnIndex(Reminders._ID));
            long startTime = cursor.getLong(cursor.getColumnIndex(Events.DTSTART));

            if ((System.currentTimeMillis() - startTime) < 0) {
                Cursor reminderCursor = context.getContentResolver().query(Uri.parse(remindersUri),
                        null, Reminders.EVENT_ID + "=?", new String[]{ event_id }, null);
                // 删除已有的提醒信息
                if (reminderCursor.getCount() > 0) {
                    context.getContentResolver().delete(Uri.parse(remindersUri),
                            Reminders.EVENT_ID + "=?", new String[]{ event_id });
                }
                reminderCursor.close();

                // 打开提醒
                if (minutes != -1) {
                    ContentValues reminders = new ContentValues();
                    reminders.put(Reminders.EVENT_ID, event_id);
                    reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                    reminders.put(Reminders.MINUTES, minutes);

                    context.getContentResolver().insert(Uri.parse(remindersUri), reminders);
                }
            }

        }
        cursor.close();
    }

}
