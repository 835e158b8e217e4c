/*
 * Checks two meeting flows through their activities against the server held by ServerStandIn:
 * creating a meeting from a chat's account list, and cancelling meetings with a reason. Each test
 * logs in as the first colleague after the device's default zone is moved to one where it is noon.
 * The @After method puts the saved zone back so later tests see the original one. Results are
 * checked both on the server's schedule and on the screens the flows start.
 */
package com.ixvelor.sfim.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.meeting.activity.MeetingCancelReasonActivity;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.MeetingDetailActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    private ServerStandIn server;
    /**
     * Server user id of the second colleague, the peer passed in from chat.
     */
    private long colleague;
    /**
     * Default zone saved by setUp and restored after each test.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // Done before logging in so every screen the test builds takes its default times from the
        // noon zone.
        zone = Screens.noon();
        server = Screens.colleagues("138000002", "Ann", "Bob");
        colleague = server.userId("13800000202");
        TestApp.logIn("13800000201", "pw");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void meetingCreatedFromChatInvitesThePeerAndOpensItsDetail() {
        // The create screen receives peers as user ids in string form under account_list.
        ArrayList<String> accounts = new ArrayList<>();
        accounts.add(String.valueOf(colleague));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingCreateActivity.class)
                .putStringArrayListExtra("account_list", accounts);
        MeetingCreateActivity create = Robolectric.buildActivity(MeetingCreateActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.meeting_name)).setText("Budget review");
        assertTrue("the meeting type row takes taps", create.findViewById(R.id.meeting_type).isEnabled());
        // Opens the reminder chooser; the idle lets the dialog appear before it is read as the
        // latest one.
        create.findViewById(R.id.meeting_notification_layout).performClick();
        TestApp.idle(500);
        ListView reminders = ShadowAlertDialog.getLatestAlertDialog().getListView();
        View hourBefore = TestApp.find(reminders, "1 hour before");
        // Clicking the row by its position selects it as a user's tap would.
        reminders.performItemClick(hourBefore, reminders.getPositionForView(hourBefore), 0);
        create.findViewById(R.id.ll_meeting_create).performClick();
        TestApp.idle(2000);

        // The peer's own schedule holds the new meeting, so the meeting reached the server for
        // that account.
        List<JSONObject> meetings = server.schedule().meetingsOf("13800000202");
        assertEquals(1, meetings.size());
        assertEquals("Budget review", meetings.get(0).getString("meetingName"));
        // One hour before is sent in milliseconds: 60 × 60 × 1000 = 3600000, the same as
        // Screens.HOUR.
        assertEquals("3600000", meetings.get(0).getString("remindTime"));
        // Creating the meeting finishes the create screen and starts the detail screen through the
        // captured intent.
        Intent detail = TestApp.nextStarted(create);
        assertEquals(MeetingDetailActivity.class.getName(), TestApp.target(detail));
        assertTrue(create.isFinishing());

        // The detail screen is built from that same intent, so it loads whatever meeting the
        // create screen put into it.
        MeetingDetailActivity shown = Robolectric.buildActivity(MeetingDetailActivity.class, detail).setup().get();
        TestApp.idle(2000);
        assertTrue(Screens.shows(shown.getWindow().getDecorView(), "Budget review"));
    }

    @Test
    public void onlyTheCreatorCanCancelAMeeting() {
        // Midnight at the start of tomorrow, so both meetings lie ahead of now.
        long today = Screens.today() + 24 * Screens.HOUR;
        // Created under the second colleague's mobile with the logged-in user's mobile passed
        // last; the next call swaps the two.
        String bobs = server.schedule().addMeeting("13800000202", "Bob's review", today + 9 * Screens.HOUR,
                today + 10 * Screens.HOUR, "13800000201");
        String anns = server.schedule().addMeeting("13800000201", "Ann's standup", today + 11 * Screens.HOUR,
                today + 12 * Screens.HOUR, "13800000202");

        // The logged-in first colleague did not create this meeting, so the screen refuses with a
        // toast and stays open.
        MeetingCancelReasonActivity refused = cancel(bobs);
        assertEquals("只有会议创建人可以取消会议", ShadowToast.getTextOfLatestToast());
        assertTrue(!refused.isFinishing());
        MeetingCancelReasonActivity done = cancel(anns);
        assertTrue(done.isFinishing());

        // Only the refused meeting is left on the second colleague's schedule, so the cancel of
        // the user's own meeting reached the server.
        List<JSONObject> left = server.schedule().meetingsOf("13800000202");
        assertEquals(1, left.size());
        assertEquals("Bob's review", left.get(0).getString("meetingName"));
    }

    /**
     * Builds the cancel screen with iscycle false, types a reason and taps confirm; the caller
     * then checks whether the screen finished.
     */
    private MeetingCancelReasonActivity cancel(String meetingId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingCancelReasonActivity.class)
                .putExtra("meetingid", meetingId).putExtra("iscycle", false);
        MeetingCancelReasonActivity screen = Robolectric.buildActivity(MeetingCancelReasonActivity.class, intent)
                .setup().get();
        // The form is the first child of the content view, and its first child is the reason
        // field; this lookup depends on that layout order.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Clash with the audit");
        Screens.tap(form, screen.getString(R.string.confirm));
        TestApp.idle(1500);
        return screen;
    }
}
