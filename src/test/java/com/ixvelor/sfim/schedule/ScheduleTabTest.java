/*
 * Robolectric tests that drive the schedule screens against an in-process server. Each test seeds
 * the server with a user and that user's memos, tasks, meetings or a draft, then logs in and
 * builds the screen. It then lets idle time pass so fetches and rendering finish, and checks the
 * visible text, the day cache, the intent of the next started activity or the records the server
 * now holds. The setup and teardown pair keeps the default time zone consistent across tests. The
 * memoDetail and memoMenu helpers chain the memo detail screen and its action menu for the
 * edit-and-delete test.
 */
package com.ixvelor.sfim.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;

import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.cache.ScheduleCacheDao;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.meeting.Screens;
import com.ixvelor.sfim.meeting.activity.ExpiredTaskListActivity;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.MeetingDetailActivity;
import com.ixvelor.sfim.meeting.activity.MeetingDraftEditActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleCreateActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleDetailActivity;
import com.ixvelor.sfim.schedule.activity.ScheduleCalendarActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTabTest {

    /**
     * Holds the zone that Screens.noon() returns, so restoreZone can make it the default again
     * once the test ends.
     */
    private TimeZone zone;

    @Before
    public void atNoon() {
        zone = Screens.noon();
    }

    @After
    public void restoreZone() {
        // Runs after every test, failing ones included, so a zone change made for one test does
        // not carry into the next test in the same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void dayListShowsTheServersScheduleAndKeepsItInTheCache() {
        ServerStandIn server = TestApp.serverWithUser("13800000101", "pw101", "Ann");
        long today = Screens.today();
        // The memo runs from ten to eleven hours after Screens.today(), so it falls on the day the
        // calendar opens on.
        server.schedule().addMemo("13800000101", "Dentist", today + 10 * Screens.HOUR, today + 11 * Screens.HOUR);
        // Logging in comes before the activity is built, because the screen loads the current
        // user's schedule when it starts.
        TestApp.logIn("13800000101", "pw101");

        ScheduleCalendarActivity activity = Robolectric.buildActivity(ScheduleCalendarActivity.class).setup().get();
        // Three seconds of idle time let the schedule fetch return and the day list draw before
        // anything is asserted.
        TestApp.idle(3000);

        assertTrue(Screens.shows(activity.getWindow().getDecorView(), "Dentist"));
        // The cache is keyed by day text in yyyy-MM-dd form, formatted in the default zone. The
        // key must match the one the screen wrote, or getContentByDay finds nothing.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(today);
        assertTrue(ScheduleCacheDao.getInstance(activity).getContentByDay(day).contains("Dentist"));
    }

    @Test
    public void overdueTasksAreGatheredIntoTheExpiredRowThatOpensTheirList() {
        ServerStandIn server = TestApp.serverWithUser("13800000111", "pw", "Ann");
        // The due time is one second in the past, so the task is already overdue when the screen
        // loads.
        server.schedule().addTask("13800000111", "Old report", null, System.currentTimeMillis() - 1000);
        TestApp.logIn("13800000111", "pw");

        ScheduleCalendarActivity activity = Robolectric.buildActivity(ScheduleCalendarActivity.class).setup().get();
        TestApp.idle(3000);

        View screen = activity.getWindow().getDecorView();
        // expired_task_tips is a format string, filled here with 1 for the single overdue task, so
        // the row text can be matched exactly.
        String expired = String.format(activity.getString(R.string.expired_task_tips), 1);
        assertTrue(Screens.shows(screen, expired));
        Screens.tap(screen, expired);
        // nextStarted returns the intent the tap started, and target reads the class it names.
        assertEquals(ExpiredTaskListActivity.class.getName(), TestApp.target(TestApp.nextStarted(activity)));
    }

    @Test
    public void memoSavedOnTheCreateScreenIsStoredForTheUser() {
        ServerStandIn server = TestApp.serverWithUser("13800000121", "pw", "Ann");
        MainActivity main = TestApp.mainScreen("13800000121", "pw");
        // Switches the main pager to the schedule tab; the enum constant is spelled SCHEULE in the
        // code.
        TestApp.tab(main, MainTab.SCHEULE);
        // Clears the activities started so far, so the nextStarted call below reads the intent
        // from the memo choice and not an earlier one.
        TestApp.skipStarted(main);
        ((View) main.findViewById(R.id.iv_tab_meeting_create).getParent()).performClick();
        // The click on the tab the pager already shows opens the pop-up dialog, as the next test
        // checks. Its memo icon starts the create screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pop_memo).performClick();
        Intent intent = TestApp.nextStarted(main);
        assertEquals(ScheduleCreateActivity.class.getName(), TestApp.target(intent));
        // The create screen is built from the intent the app started, so it gets whatever extras
        // the app put there.
        ScheduleCreateActivity create = Robolectric.buildActivity(ScheduleCreateActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.schedule_content)).setText("Call the bank");
        create.findViewById(R.id.schedule_complete).performClick();
        TestApp.idle(2000);

        // Exactly one memo must exist for the user, carrying the typed text under "content".
        List<JSONObject> memos = server.schedule().memosOf("13800000121");
        assertEquals(1, memos.size());
        assertEquals("Call the bank", memos.get(0).getString("content"));
    }

    @Test
    public void tapThatSwitchesToTheScheduleTabOpensNoMenuTheNextTapDoes() {
        TestApp.serverWithUser("13800000151", "pw", "Ann");
        MainActivity main = TestApp.mainScreen("13800000151", "pw");
        // The click handler sits on the icon's parent view, so both taps go to the parent.
        View scheduleTab = (View) main.findViewById(R.id.iv_tab_meeting_create).getParent();

        scheduleTab.performClick();
        TestApp.idle(1000);
        assertEquals(MainTab.SCHEULE.tabIndex, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // After the tap that only switches tabs, either no dialog was ever shown or the latest one
        // is hidden.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // The same view tapped again, with the schedule tab already current, must now show the
        // dialog with its memo option.
        scheduleTab.performClick();
        TestApp.idle(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_pop_memo).isShown());
    }

    @Test
    public void memoOpenedFromTheDayListIsEditedThenDeleted() {
        ServerStandIn server = TestApp.serverWithUser("13800000131", "pw", "Ann");
        long today = Screens.today();
        server.schedule().addMemo("13800000131", "Dentist", today + 10 * Screens.HOUR, today + 11 * Screens.HOUR);
        TestApp.logIn("13800000131", "pw");
        ScheduleCalendarActivity activity = Robolectric.buildActivity(ScheduleCalendarActivity.class).setup().get();
        TestApp.idle(3000);

        // await is used to look for the row, and only then does the test tap it.
        assertTrue(Screens.await(activity.getWindow().getDecorView(), "Dentist"));
        Screens.tap(activity.getWindow().getDecorView(), "Dentist");
        // memoDetail checks that the tap targets ScheduleDetailActivity and builds that screen
        // from the intent.
        ScheduleDetailActivity detail = memoDetail(TestApp.nextStarted(activity));
        assertEquals("Dentist", ((TextView) detail.findViewById(R.id.schedule_detail)).getText().toString());
        // Opens the detail screen's menu and picks the modify item by its text.
        memoMenu(detail, detail.getString(R.string.modify));
        Intent edit = TestApp.nextStarted(detail);
        assertEquals(ScheduleCreateActivity.class.getName(), TestApp.target(edit));
        ScheduleCreateActivity create = Robolectric.buildActivity(ScheduleCreateActivity.class, edit).setup().get();
        ((EditText) create.findViewById(R.id.schedule_content)).setText("Dentist, bring X-rays");
        create.findViewById(R.id.schedule_complete).performClick();
        // The longer idle lets the update request reach the server before its stored content is
        // checked.
        TestApp.idle(4000);
        assertEquals("Dentist, bring X-rays", server.schedule().memosOf("13800000131").get(0).getString("content"));

        // Saving an edit starts a fresh detail screen from the create screen, so the second detail
        // is built from that intent and must show the new text.
        detail = memoDetail(TestApp.nextStarted(create));
        assertEquals("Dentist, bring X-rays", ((TextView) detail.findViewById(R.id.schedule_detail)).getText().toString());
        memoMenu(detail, detail.getString(R.string.del));
        // Deleting asks for confirmation in a dialog; only the confirm click sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(4000);
        assertTrue(server.schedule().memosOf("13800000131").isEmpty());
        // Once the memo is gone, the detail screen finishes itself.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void meetingAndTaskTabsListWhatIsAheadAndATaskIsTickedOffThere() {
        ServerStandIn server = Screens.colleagues("138000001", "Ann", "Bob");
        // Adding 24 hours to the start of today gives the start of the next day, so both items lie
        // ahead of now.
        long tomorrow = Screens.today() + 24 * Screens.HOUR;
        // The meeting is created by the second account, with the logged-in account listed as
        // attendee, so it shows in the attendee's meeting list.
        server.schedule().addMeeting("13800000102", "Bob's review", tomorrow + 9 * Screens.HOUR,
                tomorrow + 10 * Screens.HOUR, "13800000101");
        String task = server.schedule().addTask("13800000101", "Pay invoices", null, tomorrow + 17 * Screens.HOUR);
        TestApp.logIn("13800000101", "pw");
        ScheduleCalendarActivity activity = Robolectric.buildActivity(ScheduleCalendarActivity.class).setup().get();
        TestApp.idle(3000);
        View screen = activity.getWindow().getDecorView();

        // The meeting radio button switches the list below the calendar to upcoming meetings.
        activity.findViewById(R.id.rb_meeting).performClick();
        assertTrue(Screens.await(screen, "Bob's review"));
        Screens.tap(screen, "Bob's review");
        TestApp.idle(2000);
        assertEquals(MeetingDetailActivity.class.getName(), TestApp.target(TestApp.nextStarted(activity)));

        activity.findViewById(R.id.rb_task).performClick();
        assertTrue(Screens.await(screen, "Pay invoices"));
        RecyclerView tasks = activity.findViewById(R.id.rv_task_tab);
        // The seeded task is the only one, so it sits at adapter position 0; its status icon ticks
        // it off.
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_task_list_status).performClick();
        TestApp.idle(2000);
        // After the tick, the server's taskStatus for the task must read "1" and the row must be
        // gone from the list.
        assertEquals("1", server.schedule().task(task).getString("taskStatus"));
        assertTrue(!Screens.shows(screen, "Pay invoices"));
    }

    @Test
    public void dayTappedOnTheMainScreensMonthCalendarListsItsMemos() {
        ServerStandIn server = TestApp.serverWithUser("13800000141", "pw", "Ann");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Picks another day of the same month: 1, or 2 when today is the 1st. On the 15th, for
        // example, other is 1.
        int other = today == 1 ? 2 : 1;
        // Shifts today by whole days. On the 15th this is today minus 14 × 24 hours, the start of
        // the 1st.
        long day = Screens.today() + (other - today) * 24 * Screens.HOUR;
        server.schedule().addMemo("13800000141", "Tax return", day + 10 * Screens.HOUR, day + 11 * Screens.HOUR);
        MainActivity main = TestApp.mainScreen("13800000141", "pw");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        TestApp.idle(3000);
        View screen = main.getWindow().getDecorView();
        // The calendar starts on today, so the memo on the other day must not be listed yet.
        assertFalse(Screens.shows(screen, "Tax return"));

        ViewGroup calendar = main.findViewById(R.id.scv_schedule_calendar);
        // Scans the calendar cells for the first one whose tv_day text equals the other day's
        // number, and clicks it.
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View cell = calendar.getChildAt(i);
            if (String.valueOf(other).equals(((TextView) cell.findViewById(R.id.tv_day)).getText().toString())) {
                cell.performClick();
                break;
            }
        }
        assertTrue(Screens.await(screen, "Tax return"));
    }

    @Test
    public void draftShownAgainFromTheCachedDayStillOpensTheDraftEditor() {
        TestApp.serverWithUser("13800000161", "pw", "Ann");
        MainActivity main = TestApp.mainScreen("13800000161", "pw");
        // The draft is saved from a create screen with no intent, so the screen starts blank.
        MeetingCreateActivity create = Robolectric.buildActivity(MeetingCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.meeting_name)).setText("Offsite plan");
        create.findViewById(R.id.ll_save_draft).performClick();
        TestApp.idle(2000);
        // TestApp.tab returns the tab's view, which the text lookups below search.
        View screen = TestApp.tab(main, MainTab.SCHEULE);
        assertTrue(Screens.await(screen, "Offsite plan"));

        // today, the selected day, tapped again shows it from the cache; the fetch it starts has not come back yet
        ViewGroup calendar = main.findViewById(R.id.scv_schedule_calendar);
        for (int i = 0; i < calendar.getChildCount(); i++) {
            // The selected cell is today's, because the draft was just saved for today.
            if (calendar.getChildAt(i).isSelected()) {
                calendar.getChildAt(i).performClick();
                break;
            }
        }
        // Earlier starts are cleared so nextStarted below returns the intent from the draft tap.
        TestApp.skipStarted(main);
        Screens.tap(screen, "Offsite plan");
        TestApp.idle(1000); // the fetch comes back within this test, not into the next one's
        assertEquals(MeetingDraftEditActivity.class.getName(), TestApp.target(TestApp.nextStarted(main)));
    }

    private static ScheduleDetailActivity memoDetail(Intent intent) {
        // Each caller passes an intent, and this check fails the test at once if that intent is
        // not for the memo detail screen.
        assertEquals(ScheduleDetailActivity.class.getName(), TestApp.target(intent));
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        // The idle lets the detail screen fill its text before callers read schedule_detail.
        TestApp.idle(1500);
        return detail;
    }

    private static void memoMenu(ScheduleDetailActivity detail, String item) {
        // The menu button is the action bar's right view, found by tag rather than id.
        detail.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        // The menu opens as a dialog, and the item is found by its text inside that dialog's
        // window.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }
}
