/*
 * Drives the app's meeting reminders end to end: a schedule notification is built as JSON and
 * handed to NIMClient, the app is left idle to handle it, and the rows it leaves in the calendar
 * content provider are read back as one pipe-joined string. Setup registers CalendarStandIn under
 * the calendar authority before the main screen opens, because that screen is what turns reminders
 * on.
 */
package com.ixvelor.sfim.meeting;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.standin.CalendarStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Meeting reminders the schedule pushes write to the system calendar (MeetingNotifier). */
@RunWith(RobolectricTestRunner.class)
public class MeetingReminderTest {

    @Before
    public void setUp() {
        // Registered first so that every calendar query and write in the test resolves to
        // CalendarStandIn.
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
        Screens.colleagues("138000004", "Ann", "Bob");
        // the main screen turns meeting reminders on, 15 minutes ahead, on a user's first visit
        TestApp.mainScreen("13800000401", "pw");
    }

    @Test
    public void pushedMeetingsAreWrittenMovedAndRemovedInTheCalendar() {
        // Three hours ahead, so soon lies in the future and soon minus four hours, one hour ago,
        // lies in the past.
        long soon = System.currentTimeMillis() + 3 * Screens.HOUR;
        push("m1", "Design review", soon, null);
        push("m2", "Started already", soon - 4 * Screens.HOUR, null);
        // Rows come back in _id order, so the two events appear in push order as title|start
        // pairs.
        assertEquals("Design review|" + soon + "|Started already|" + (soon - 4 * Screens.HOUR) + "|",
                rows("events", "title", "dtstart", null));
        // only the meeting still ahead is reminded of, 15 minutes before
        assertEquals("15|", rows("reminders", "minutes", null, null));

        // Pushing the same id again changes its existing event rather than adding a second one,
        // and the reminder count stays at one.
        push("m1", "Design review (moved)", soon + Screens.HOUR, null);
        assertEquals("Design review (moved)|" + (soon + Screens.HOUR) + "|",
                rows("events", "title", "dtstart", "original_id='m1'"));
        assertEquals("15|", rows("reminders", "minutes", null, null));

        // A scheduleType of cancel deletes the event for m1, which leaves only the meeting that
        // already started.
        push("m1", "Design review (moved)", soon + Screens.HOUR, "cancel");
        assertEquals("Started already|", rows("events", "title", null, null));
    }

    /** Pushes a meeting as the schedule server's custom notification does. */
    public static void push(String meetingId, String name, long start, String type) {
        // Times go as decimal strings, and every meeting ends one hour after its start; type is
        // null for a create or a move and cancel for a removal, as the test uses it.
        JSONObject data = new JSONObject();
        data.put("sId", meetingId);
        data.put("content", name);
        data.put("startTime", String.valueOf(start));
        data.put("endTime", String.valueOf(start + Screens.HOUR));
        data.put("scheduleType", type);
        JSONObject content = new JSONObject();
        content.put("subtype", 1801);
        content.put("data", data);
        CustomNotification notification = new CustomNotification();
        notification.setSessionId("system");
        notification.setFromAccount("system");
        notification.setContent(content.toJSONString());
        NIMClient.deliverCustomNotification(notification);
        // Gives the app a second to handle the notification before the caller reads the calendar.
        TestApp.idle(1000);
    }

    /**
     * Joins each row's column, then other when it is given, each followed by '|', in _id order; a
     * null where reads all rows, and no rows give an empty string. Example: one event titled A
     * with dtstart 5 and other set to dtstart gives A|5|.
     */
    public static String rows(String table, String column, String other, String where) {
        StringBuilder shown = new StringBuilder();
        // The cursor is closed by try-with-resources once all rows are read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.android.calendar/" + table), null, where, null, "_id")) {
            while (c.moveToNext()) {
                shown.append(c.getString(c.getColumnIndex(column))).append('|');
                if (other != null) {
                    shown.append(c.getString(c.getColumnIndex(other))).append('|');
                }
            }
        }
        return shown.toString();
    }
}
