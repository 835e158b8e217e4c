package com.ixvelor.sfim.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;

import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.cache.ScheduleCacheDao;
import com.ixvelor.sfim.meeting.Screens;
import com.ixvelor.sfim.meeting.activity.ExpiredTaskListActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleCreateActivity;
import com.ixvelor.sfim.schedule.activity.ScheduleCalendarActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTabTest {

    private TimeZone zone;

    @Before
    public void atNoon() {
        zone = Screens.noon();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dayListShowsTheServersScheduleAndKeepsItInTheCache() {
        ServerStandIn server = TestApp.serverWithUser("13800000101", "pw101", "Ann");
        long today = Screens.today();
        server.schedule().addMemo("13800000101", "Dentist", today + 10 * Screens.HOUR, today + 11 * Screens.HOUR);
        TestApp.logIn("13800000101", "pw101");

        ScheduleCalendarActivity activity = Robolectric.buildActivity(ScheduleCalendarActivity.class).setup().get();
        TestApp.idle(3000);

        assertTrue(Screens.shows(activity.getWindow().getDecorView(), "Dentist"));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(today);
        assertTrue(ScheduleCacheDao.getInstance(activity).getContentByDay(day).contains("Dentist"));
    }

    @Test
    public void overdueTasksAreGatheredIntoTheExpiredRowThatOpensTheirList() {
        ServerStandIn server = TestApp.serverWithUser("13800000111", "pw", "Ann");
        server.schedule().addTask("13800000111", "Old report", null, System.currentTimeMillis() - 1000);
        TestApp.logIn("13800000111", "pw");

        ScheduleCalendarActivity activity = Robolectric.buildActivity(ScheduleCalendarActivity.class).setup().get();
        TestApp.idle(3000);

        View screen = activity.getWindow().getDecorView();
        String expired = String.format(activity.getString(R.string.expired_task_tips), 1);
        assertTrue(Screens.shows(screen, expired));
        Screens.tap(screen, expired);
        assertEquals(ExpiredTaskListActivity.class.getName(), TestApp.target(TestApp.nextStarted(activity)));
    }

    @Test
    public void memoSavedOnTheCreateScreenIsStoredForTheUser() {
        ServerStandIn server = TestApp.serverWithUser("13800000121", "pw", "Ann");
        TestApp.logIn("13800000121", "pw");

        ScheduleCreateActivity create = Robolectric.buildActivity(ScheduleCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.schedule_content)).setText("Call the bank");
        create.findViewById(R.id.schedule_complete).performClick();
        TestApp.idle(2000);

        List<JSONObject> memos = server.schedule().memosOf("13800000121");
        assertEquals(1, memos.size());
        assertEquals("Call the bank", memos.get(0).getString("content"));
    }
}
