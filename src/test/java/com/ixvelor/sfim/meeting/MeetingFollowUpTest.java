/*
 * Drives the meeting screens end to end under Robolectric. Each test seeds meetings, minutes,
 * cycles, rooms or accounts through server.schedule(), then opens a screen either straight by
 * intent or by tapping through the main screen. It follows each started Intent by building the
 * next activity from that Intent. Picker screens are not run: their answers are fed back with
 * receiveResult, and asserts check both the views and what the server stored. Ann is logged in
 * before every test, and the zone from Screens.noon() is made the default again after each one.
 */
package com.ixvelor.sfim.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.meeting.activity.AttendeeCatogeryActivity;
import com.ixvelor.sfim.meeting.activity.ChooseMemberActivity;
import com.ixvelor.sfim.meeting.activity.ConferenceAddedActivity;
import com.ixvelor.sfim.meeting.activity.ConferenceCallsActivity;
import com.ixvelor.sfim.meeting.activity.CycleMeetingHistoryActivity;
import com.ixvelor.sfim.meeting.activity.MeetingCancelReasonActivity;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.MeetingDetailActivity;
import com.ixvelor.sfim.meeting.activity.MeetingDraftEditActivity;
import com.ixvelor.sfim.meeting.activity.MeetingMemberActivity;
import com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity;
import com.ixvelor.sfim.meeting.activity.MeetingRoomBookActivity;
import com.ixvelor.sfim.meeting.activity.MeetingSummaryActivity;
import com.ixvelor.sfim.meeting.activity.MeetingSummarySharedActivity;
import com.ixvelor.sfim.schedule.activity.ScheduleCalendarActivity;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.standin.CalendarStandIn;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * What follows a meeting from its detail screen: attendees' answers, minutes, cycle history and resolutions,
 * changing and cancelling a cycle, phone dial-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingFollowUpTest {

    /**
     * The three mobiles share the prefix passed to Screens.colleagues and end in 01, 02 and 03.
     * Only Ann and Bob are named there, so tests that need Cat add her account themselves.
     */
    private static final String ANN = "13800000301";
    private static final String BOB = "13800000302";
    private static final String CAT = "13800000303";

    /**
     * Shared by the tests and their helpers. Every seeded meeting, account and answer is read back
     * from it to check what the screens sent.
     */
    private ServerStandIn server;
    /**
     * Holds the zone returned by Screens.noon(), so restoreZone can make it the default again.
     */
    private TimeZone zone;

    /**
     * Runs before each test. Ann is logged in, so any screen built without a login of its own,
     * such as those from detail(), is seen as Ann.
     */
    @Before
    public void setUp() {
        zone = Screens.noon();
        server = Screens.colleagues("138000003", "Ann", "Bob");
        TestApp.logIn(ANN, "pw");
    }

    /**
     * JUnit runs this even when the test fails, so the next test never starts with a changed
     * default zone.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Bob creates two back-to-back meetings with Ann attending, and only the first gets minutes.
     * The same click therefore toasts on one and opens the summary on the other.
     */
    @Test
    public void attendeeReadsAndConfirmsTheMinutes() {
        // 15 HOURs before Screens.today(). Each meeting is one HOUR long, so noted runs from
        // yesterday to yesterday + 1h and bare from yesterday + 1h to yesterday + 2h.
        long yesterday = Screens.today() - 15 * Screens.HOUR;
        String noted = server.schedule().addMeeting(BOB, "Quarter plan", yesterday, yesterday + Screens.HOUR, ANN);
        String bare = server.schedule().addMeeting(BOB, "Coffee", yesterday + Screens.HOUR, yesterday + 2 * Screens.HOUR, ANN);
        // The arguments are the minutes as HTML, then an issue title and its resolution text. The
        // cycle-history test shows that the last two become a group and its child in the
        // resolution list.
        server.schedule().writeMinutes(noted, "<p>Ship in May</p>", "Release", "Ship in May");

        // Opened as Ann, the attendee. With no minutes the click only toasts, so no Intent is
        // checked for this meeting.
        MeetingDetailActivity detail = detail(bare);
        detail.findViewById(R.id.meeting_summary_layout).performClick();
        assertEquals(detail.getString(R.string.nosummary), ShadowToast.getTextOfLatestToast());

        detail = detail(noted);
        detail.findViewById(R.id.meeting_summary_layout).performClick();
        Intent next = TestApp.nextStarted(detail);
        assertEquals(MeetingSummaryActivity.class.getName(), TestApp.target(next));
        // Built from the very Intent the detail started, so the summary gets the extras the detail
        // put in.
        MeetingSummaryActivity summary = Robolectric.buildActivity(MeetingSummaryActivity.class, next).setup().get();
        TestApp.idle(2000);
        TextView confirm = summary.findViewById(R.id.confirmTv);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(summary.getString(R.string.confirm_meeting_summary), confirm.getText().toString());

        confirm.performClick();
        TestApp.idle(1500);
        assertEquals(summary.getString(R.string.hasconfirm_meeting_summary), confirm.getText().toString());
        assertTrue(!confirm.isEnabled());
        // The server side is read through attendee(), which matches Ann by her user id as work
        // number, not by mobile.
        assertTrue(attendee(noted, ANN).getBooleanValue("confirmed"));
    }

    /**
     * Ann is the only one in the meeting and shares its minutes with Bob. The card she sent is
     * then delivered to Bob's client to check that he can open minutes of a meeting he was not in.
     */
    @Test
    public void minutesSharedWithAColleagueOpenFromTheCardInTheirChat() {
        // 9 HOURs after Screens.today(). The test expects this meeting on the finished list.
        long morning = Screens.today() + 9 * Screens.HOUR;
        String id = server.schedule().addMeeting(ANN, "Quarter plan", morning, morning + Screens.HOUR);
        server.schedule().writeMinutes(id, "<p>Ship in May</p>", "Release", "Ship in May");
        MainActivity anns = TestApp.mainScreen(ANN, "pw");
        TestApp.tab(anns, MainTab.SCHEULE);
        anns.findViewById(R.id.rb_meeting).performClick();
        TestApp.idle(1000);
        anns.findViewById(R.id.rl_meeting_menu).performClick(); // the meetings not finished, or those finished
        // The menu opens a popup window, and the finished entry is tapped by its text in the
        // popup's content view.
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                anns.getString(R.string.meeting_finished));
        assertTrue(Screens.await(anns.getWindow().getDecorView(), "Quarter plan"));
        // skipStarted comes before the row tap and nextStarted after it, so the detail is built
        // from the Intent the tap started.
        TestApp.skipStarted(anns);
        Screens.tap(anns.getWindow().getDecorView(), "Quarter plan");
        TestApp.idle(1000);
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, TestApp.nextStarted(anns))
                .setup().get();
        TestApp.idle(2000);
        detail.findViewById(R.id.meeting_summary_layout).performClick();
        Intent written = TestApp.nextStarted(detail);
        assertEquals(MeetingSummaryActivity.class.getName(), TestApp.target(written));
        MeetingSummaryActivity summary = Robolectric.buildActivity(MeetingSummaryActivity.class, written).setup().get();
        TestApp.idle(2000);
        // The action bar's right view is found by tag, not id. On the summary screen it starts the
        // contact selector.
        summary.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        Intent selector = TestApp.nextStarted(summary);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(selector));
        // The selector is not run. A SelectorBean keyed by Bob's IM account id and marked P2P
        // comes back under RESULT_DATA_LIST, as if Bob had been picked.
        SelectorBean bob = new SelectorBean(server.accid(BOB));
        bob.setSessionType(SessionTypeEnum.P2P);
        shadowOf(summary).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_DATA_LIST", new ArrayList<>(Collections.singletonList(bob))));
        // Sending needs a second step in a dialog, tapped by its send label.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), summary.getString(R.string.input_send));
        TestApp.idle(500);
        // The card is read back as the attachment of the first recent contact, which is the chat
        // just sent. It is the only thing carried over to Bob's side.
        MsgAttachment card = NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0).getAttachment();

        // the IM server hands the card to Bob, who is no attendee, and he opens it from his chat with Ann
        MainActivity main = TestApp.mainScreen(BOB, "pw");
        // Ann's account is set as both session id and sender, so Bob's client files the message in
        // his chat with Ann, the row tapped next.
        IMMessage shared = MessageBuilder.createCustomMessage(server.accid(ANN), SessionTypeEnum.P2P, card);
        shared.setFromAccount(server.accid(ANN));
        NIMClient.deliverIncoming(shared);
        TestApp.idle(1000);
        P2PMessageActivity chat = Robolectric.buildActivity(P2PMessageActivity.class,
                TestApp.tapMessagesRow(main, "Ann")).setup().get();
        TestApp.idle(1000);
        // Clicking the card's view starts the shared-minutes screen, not the attendee summary
        // screen.
        chat.findViewById(R.id.summary_view).performClick();
        Intent opened = TestApp.nextStarted(chat);
        assertEquals(MeetingSummarySharedActivity.class.getName(), TestApp.target(opened));
        MeetingSummarySharedActivity minutes = Robolectric.buildActivity(MeetingSummarySharedActivity.class, opened)
                .setup().get();
        TestApp.idle(1500);
        // The WebView's last loadDataWithBaseURL data must equal the HTML given to writeMinutes,
        // unchanged.
        assertEquals("<p>Ship in May</p>",
                shadowOf((WebView) minutes.findViewById(R.id.summaryTv)).getLastLoadDataWithBaseURL().data);
        assertEquals("Quarter plan", ((TextView) minutes.findViewById(R.id.meeting_summary_title)).getText().toString());
    }

    /**
     * Ann, the creator, adds Cat through the attendee list reached from the minutes of a past
     * meeting. Cat has no meeting until the chooser's result reaches MeetingMemberActivity.
     */
    @Test
    public void creatorAddsAnAttendeeFromTheMinutesAttendeeList() {
        long yesterday = Screens.today() - 15 * Screens.HOUR;
        String id = server.schedule().addMeeting(ANN, "Quarter plan", yesterday, yesterday + Screens.HOUR, BOB);
        server.schedule().writeMinutes(id, "<p>Ship in May</p>", "Release", "Ship in May");
        // addAccount returns Cat's user id. The chooser hands it back as a one-item list of
        // strings.
        long cat = server.addAccount("13800000303", "pw", "Cat");
        MeetingDetailActivity detail = detail(id);
        detail.findViewById(R.id.meeting_summary_layout).performClick();
        MeetingSummaryActivity summary = Robolectric.buildActivity(MeetingSummaryActivity.class,
                TestApp.nextStarted(detail)).setup().get();
        TestApp.idle(2000);

        summary.findViewById(R.id.meeting_detail_attend_layout).performClick();
        Intent list = TestApp.nextStarted(summary);
        assertEquals(MeetingMemberActivity.class.getName(), TestApp.target(list));
        MeetingMemberActivity members = Robolectric.buildActivity(MeetingMemberActivity.class, list).setup().get();
        members.onAddClick();
        Intent choose = TestApp.nextStarted(members);
        assertEquals(ChooseMemberActivity.class.getName(), TestApp.target(choose));
        ChooseMemberActivity chooser = Robolectric.buildActivity(ChooseMemberActivity.class, choose).setup().get();
        chooser.returnResult(new ArrayList<>(Collections.singletonList(String.valueOf(cat))));
        assertTrue(chooser.isFinishing());
        // The chooser was built on its own, so its result code and Intent are passed by hand to
        // the screen that started it.
        shadowOf(members).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestApp.idle(1500);
        // Looked up by Cat's mobile. The first meeting listed for her must be the one she was just
        // added to.
        assertEquals("Quarter plan", server.schedule().meetingsOf("13800000303").get(0).getString("meetingName"));
    }

    /**
     * Two weekly occurrences are linked as a cycle, and only the past one has minutes. The history
     * must list both but open resolutions for the written one only.
     */
    @Test
    public void cycleHistoryOpensTheResolutionsOfAnOccurrenceTheRecorderWrote() {
        // Seven days before Screens.today(), plus 9 HOURs. next starts exactly one week (7 * 24 *
        // HOUR) later.
        long lastWeek = Screens.today() - 7 * 24 * Screens.HOUR + 9 * Screens.HOUR;
        String past = server.schedule().addMeeting(ANN, "Weekly sync", lastWeek, lastWeek + Screens.HOUR, BOB);
        String next = server.schedule().addMeeting(ANN, "Weekly sync", lastWeek + 7 * 24 * Screens.HOUR,
                lastWeek + 7 * 24 * Screens.HOUR + Screens.HOUR, BOB);
        // Links the two meetings, so the detail of next offers a history row.
        server.schedule().cycle(past, next);
        server.schedule().writeMinutes(past, "<p>Hire two</p>", "Hiring", "Open two posts");

        MeetingDetailActivity detail = detail(next);
        detail.findViewById(R.id.meeting_detail_history_layout).performClick();
        Intent started = TestApp.nextStarted(detail);
        assertEquals(CycleMeetingHistoryActivity.class.getName(), TestApp.target(started));
        CycleMeetingHistoryActivity history = Robolectric.buildActivity(CycleMeetingHistoryActivity.class, started)
                .setup().get();
        TestApp.idle(1500);
        assertEquals("Weekly sync", ((TextView) history.findViewById(R.id.meeting_title_tv)).getText().toString());
        ListView rows = history.findViewById(R.id.history_meeting_lv);
        // One row per occurrence. The asserts below show that row 0 is the past one with minutes
        // and row 1 the coming one.
        assertEquals(2, rows.getAdapter().getCount());

        // the occurrence not yet written opens nothing
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.meeting_summary).performClick();
        TestApp.idle(1500);
        assertEquals(history.getString(R.string.get_data_failed), ShadowToast.getTextOfLatestToast());
        // No screen is started for the occurrence without minutes; only the get_data_failed toast
        // appears.
        assertNull(TestApp.nextStarted(history));

        // Rows come straight from getView with no convertView. They are fresh views that were
        // never laid out, so texts() reads them by walking the view tree.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.meeting_summary).performClick();
        TestApp.idle(1500);
        Intent opened = TestApp.nextStarted(history);
        assertEquals(MeetingResolutionActivity.class.getName(), TestApp.target(opened));
        MeetingResolutionActivity resolution = Robolectric.buildActivity(MeetingResolutionActivity.class, opened)
                .setup().get();
        TestApp.idle(2000);
        ExpandableListAdapter issues = ((ExpandableListView) resolution.findViewById(R.id.lv_resolution_list))
                .getExpandableListAdapter();
        // One written issue gives one group. Its title is in the group view, and its resolution is
        // in child 0 of group 0.
        assertEquals(1, issues.getGroupCount());
        ExpandableListView list = resolution.findViewById(R.id.lv_resolution_list);
        assertTrue(texts(issues.getGroupView(0, true, null, list)).contains("Hiring"));
        assertTrue(texts(issues.getChildView(0, 0, true, null, list)).contains("Open two posts"));
    }

    /**
     * Picking a non-attendee as recorder leaves the stored recorder as Ann, the creator. Picking
     * Bob, an attendee, stores his user id and shows his name on the detail.
     */
    @Test
    public void creatorHandsTheMinutesToAnAttendeeOnly() {
        long tomorrow = Screens.today() + 33 * Screens.HOUR;
        String id = server.schedule().addMeeting(ANN, "Roadmap", tomorrow, tomorrow + Screens.HOUR, BOB);
        long bob = server.userId(BOB);
        long cat = server.addAccount("13800000303", "pw", "Cat");
        MeetingDetailActivity detail = detail(id);

        pickRecorder(detail, cat);
        // After Cat is picked, the recorder work number is still Ann's user id, so the pick of Cat
        // did not take.
        assertEquals(String.valueOf(server.userId(ANN)), server.schedule().meeting(id).getString("recorderWorkNumber"));
        pickRecorder(detail, bob);
        assertEquals(String.valueOf(bob), server.schedule().meeting(id).getString("recorderWorkNumber"));
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.meeting_detail_recorder)).getText().toString());
    }

    /**
     * Ann edits a single meeting from its detail menu. Unlike the cycle test, no change-all dialog
     * is tapped, and the new name must reach both Bob's copy and the detail still open.
     */
    @Test
    public void creatorRenamesTheMeetingFromItsDetailAndTheAttendeeSeesTheNewName() {
        long tomorrow = Screens.today() + 33 * Screens.HOUR;
        server.schedule().addMeeting(ANN, "Roadmap", tomorrow, tomorrow + Screens.HOUR, BOB);
        MeetingDetailActivity detail = fromMeetingTab(ANN, "Roadmap");
        // The action bar's right view opens a popup menu, and modify_meeting is clicked in the
        // latest popup's content view.
        detail.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.modify_meeting).performClick();
        Intent edit = TestApp.nextStarted(detail);
        assertEquals(MeetingCreateActivity.class.getName(), TestApp.target(edit));
        MeetingCreateActivity create = Robolectric.buildActivity(MeetingCreateActivity.class, edit).setup().get();
        ((EditText) create.findViewById(R.id.meeting_name)).setText("Roadmap, second pass");
        // Submits the form. For this edit Intent it saves the change and finishes the screen.
        create.findViewById(R.id.ll_meeting_create).performClick();
        TestApp.idle(2000);

        assertTrue(ShadowToast.showedToast(create.getString(R.string.modify_meeting_success)));
        assertTrue(create.isFinishing());
        assertEquals("Roadmap, second pass", server.schedule().meetingsOf(BOB).get(0).getString("meetingName"));
        // The detail behind the edit screen must come to show the new title; await waits for it.
        assertTrue(Screens.await(detail.getWindow().getDecorView(), "Roadmap, second pass"));
    }

    /** The detail of a meeting ahead, opened from its row on the meetings tab of the main screen's schedule tab. */
    private static MeetingDetailActivity fromMeetingTab(String mobile, String name) {
        // Logs in with the given mobile on a fresh main screen, so the detail is seen as that
        // user.
        MainActivity main = TestApp.mainScreen(mobile, "pw");
        TestApp.tab(main, MainTab.SCHEULE);
        main.findViewById(R.id.rb_meeting).performClick();
        TestApp.idle(1000); // the meetings list in place of the day list
        // The row appears only after the list loads, so await waits for a view showing the name
        // before it is tapped.
        assertTrue(Screens.await(main.getWindow().getDecorView(), name));
        TestApp.skipStarted(main);
        Screens.tap(main.getWindow().getDecorView(), name);
        TestApp.idle(2000);
        // Earlier starts were skipped just before the tap, so this Intent is the one the row tap
        // started.
        Intent opened = TestApp.nextStarted(main);
        assertEquals(MeetingDetailActivity.class.getName(), TestApp.target(opened));
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, opened).setup().get();
        TestApp.idle(2000);
        return detail;
    }

    /**
     * Bob accepts and may then enter, and Cat declines with a typed reason, which closes her
     * detail. Ann's detail then shows each answer as an icon.
     */
    @Test
    public void attendeeAcceptsAndMayEnterWhileAnotherDeclinesWithAReason() {
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar"); // a declined meeting is taken out of it
        // Ten minutes ahead of the real clock (10 * 60 * 1000 = 600000 ms), so the meeting has not
        // started yet.
        long soon = System.currentTimeMillis() + 10 * 60 * 1000;
        server.addAccount(CAT, "pw", "Cat");
        // Only in this test is Cat also made a member of a new company, before the meeting is
        // seeded.
        server.addMember(server.addCompany("Ixvelor"), CAT, "Office", "J3");
        String id = server.schedule().addMeeting(ANN, "Call with HQ", soon, soon + Screens.HOUR, BOB, CAT);
        // meetingMode is changed on the stored meeting before any screen loads it, so every detail
        // opened below reads the new value. The dial-in test sets the same value.
        server.schedule().meeting(id).put("meetingMode", "2");

        MeetingDetailActivity bobs = fromMeetingTab(BOB, "Call with HQ");
        String enter = bobs.getString(R.string.meeting_detail_enter);
        // The enter label is absent until Bob answers, and accepting makes it appear.
        assertTrue(!Screens.shows(bobs.getWindow().getDecorView(), enter));
        Screens.tap(bobs.getWindow().getDecorView(), bobs.getString(R.string.meeting_accept));
        TestApp.idle(1500);
        assertTrue(Screens.shows(bobs.getWindow().getDecorView(), enter));

        MeetingDetailActivity cats = fromMeetingTab(CAT, "Call with HQ");
        Screens.tap(cats.getWindow().getDecorView(), cats.getString(R.string.meeting_decline));
        // The decline opens an alert whose view is the reason EditText, and the positive button
        // sends it.
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reason).getView()).setText("On leave");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(1500);
        assertTrue(cats.isFinishing());
        assertEquals("On leave", attendee(id, CAT).getString("cancelReason"));

        MeetingDetailActivity mine = fromMeetingTab(ANN, "Call with HQ");
        // role() returns the resource id that each attendee cell's icon was created from.
        assertEquals(R.drawable.meeting_ico_accept, role(mine, "Bob"));
        assertEquals(R.drawable.meeting_ico_refuse, role(mine, "Cat"));
    }

    /** The attendee's entry in the meeting the server keeps, found by the attendee's work number. */
    private JSONObject attendee(String meetingId, String mobile) {
        JSONArray users = server.schedule().meeting(meetingId).getJSONArray("users");
        // A linear scan of the stored users array. Work numbers are strings, so the user id is
        // turned into its decimal string before comparing. The first match wins, and null comes
        // back when the mobile is not an attendee.
        for (int i = 0; i < users.size(); i++) {
            if (String.valueOf(server.userId(mobile)).equals(users.getJSONObject(i).getString("workNumber"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The answer icon on the attendee's cell of the detail's required attendees. */
    private static int role(MeetingDetailActivity detail, String name) {
        // The grid holds one cell per required attendee. The first cell whose views show the name
        // is the one used.
        ViewGroup grid = detail.findViewById(R.id.meeting_detail_must);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Screens.shows(grid.getChildAt(i), name)) {
                ImageView role = grid.getChildAt(i).findViewById(R.id.participants_role_iv);
                // Robolectric's shadow records the resource id a drawable was created from. The 0
                // returned when no cell matches is never a resource id, so an assert against an
                // icon then fails.
                return shadowOf(role.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    /**
     * A two-meeting cycle is renamed with change-all, then cancelled with delete-all and a reason.
     * After that Bob has no meetings left.
     */
    @Test
    public void creatorChangesAllMeetingsOfACycleAndThenCancelsTheCycle() {
        long tomorrow = Screens.today() + 33 * Screens.HOUR;
        // One week in milliseconds, 7 * 24 * HOUR. next starts exactly this long after first.
        long week = 7 * 24 * Screens.HOUR;
        String first = server.schedule().addMeeting(ANN, "Weekly sync", tomorrow, tomorrow + Screens.HOUR, BOB);
        String next = server.schedule().addMeeting(ANN, "Weekly sync", tomorrow + week, tomorrow + week + Screens.HOUR, BOB);
        server.schedule().cycle(first, next);
        MeetingDetailActivity detail = fromMeetingTab(ANN, "Weekly sync");
        detail.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        // Keeps the first popup's content view. Cancel is later clicked through this same
        // reference after the action bar is tapped again.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.modify_meeting).performClick();
        MeetingCreateActivity create = Robolectric.buildActivity(MeetingCreateActivity.class,
                TestApp.nextStarted(detail)).setup().get();
        ((EditText) create.findViewById(R.id.meeting_name)).setText("Weekly sync, Tuesdays");
        create.findViewById(R.id.ll_meeting_create).performClick();
        // Submitting an edit of a cyclic meeting asks which occurrences to change.
        // modify_all_meeting applies the edit to both, as the loop over Bob's meetings checks.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), create.getString(R.string.modify_all_meeting));
        TestApp.idle(2000);
        assertTrue(create.isFinishing());
        for (JSONObject meeting : server.schedule().meetingsOf(BOB)) {
            assertEquals("Weekly sync, Tuesdays", meeting.getString("meetingName"));
        }
        assertTrue(Screens.await(detail.getWindow().getDecorView(), "Weekly sync, Tuesdays"));

        detail.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        menu.findViewById(R.id.cancel_meeting).performClick();
        // delete_all_meeting does not cancel at once; it starts the cancel-reason screen built
        // next.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.delete_all_meeting));
        MeetingCancelReasonActivity reason = Robolectric.buildActivity(MeetingCancelReasonActivity.class,
                TestApp.nextStarted(detail)).setup().get();
        // The form is reached by position: it is the first child of the content view, and its
        // first child is the reason EditText.
        ViewGroup form = (ViewGroup) ((ViewGroup) reason.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Team disbanded");
        Screens.tap(form, reason.getString(R.string.confirm));
        TestApp.idle(1500);
        assertTrue(reason.isFinishing());
        // Both occurrences are gone for Bob, not only the one opened.
        assertTrue(server.schedule().meetingsOf(BOB).isEmpty());
    }

    /**
     * Opens the recorder picker from the detail and answers it with a single SelectorBean under
     * RESULT_ACCOUNT_DATA, not the list used for attendees. It then confirms the dialog the detail
     * shows.
     */
    private static void pickRecorder(MeetingDetailActivity detail, long userId) {
        detail.findViewById(R.id.meeting_detail_recorder_layout).performClick();
        Intent pick = TestApp.nextStarted(detail);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(pick));
        // The user id is given twice: as the bean's string id and as its long userId.
        SelectorBean picked = new SelectorBean(String.valueOf(userId));
        picked.setUserId(userId);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_ACCOUNT_DATA", picked));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(2000);
    }

    /**
     * A room booked from the create screen is saved with the new meeting. Booking it again for the
     * same slot is refused, and only one booking remains.
     */
    @Test
    public void roomBookedWhileCreatingTheMeetingIsHeldForItAndNotBookedTwice() {
        // addRoom returns the id the saved meeting must carry. The meetingRoom text expected
        // later, Orchid, is the last underscore-separated part of this name.
        String room = server.schedule().addRoom("Guangdong_Tower A_12F_Orchid", 8);
        MeetingCreateActivity create = Robolectric.buildActivity(MeetingCreateActivity.class).setup().get();
        create.findViewById(R.id.meeting_room_select_tv).performClick();
        Intent book = TestApp.nextStarted(create);
        assertEquals(MeetingRoomBookActivity.class.getName(), TestApp.target(book));

        MeetingRoomBookActivity booking = bookFirstRoom(book);
        assertTrue(booking.isFinishing());
        assertEquals(1, server.schedule().bookingsOf(room).size());
        // The booking screen was built on its own, so its result is passed by hand to the create
        // screen.
        shadowOf(create).receiveResult(book, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());
        ((EditText) create.findViewById(R.id.meeting_name)).setText("Board prep");
        create.findViewById(R.id.ll_meeting_create).performClick();
        TestApp.idle(2000);
        JSONObject meeting = server.schedule().meetingsOf(ANN).get(0);
        assertEquals("Orchid", meeting.getString("meetingRoom"));
        assertEquals(room, meeting.getString("meetingRoomId"));

        // The same Intent is reused, so the second attempt books the same room for the same slot
        // as the first.
        MeetingRoomBookActivity again = bookFirstRoom(book);
        // The refusal toast is compared with a literal, not a string resource.
        assertEquals("会议室该时段已被预订", ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());
        assertEquals(1, server.schedule().bookingsOf(room).size());
    }

    /**
     * Builds the booking screen from the given Intent, picks the room at adapter position 0 and
     * presses book. The caller checks whether the screen finished.
     */
    private static MeetingRoomBookActivity bookFirstRoom(Intent book) {
        MeetingRoomBookActivity booking = Robolectric.buildActivity(MeetingRoomBookActivity.class, book).setup().get();
        TestApp.idle(1500);
        RecyclerView rooms = booking.findViewById(R.id.meeting_room_recycle);
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
        booking.findViewById(R.id.meeting_room_book_btn).performClick();
        TestApp.idle(1500);
        return booking;
    }

    /**
     * A draft saved on the create screen sends nothing to invitees. Finishing it from the meeting
     * tab sends exactly one meeting, under the draft's edited name.
     */
    @Test
    public void draftSavedOnTheCreateScreenIsFinishedFromTheMeetingTab() {
        // account_list carries Bob's user id as a string, so Bob is an invitee from the start.
        ArrayList<String> accounts = new ArrayList<>(Collections.singletonList(String.valueOf(server.userId(BOB))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingCreateActivity.class)
                .putStringArrayListExtra("account_list", accounts);
        MeetingCreateActivity create = Robolectric.buildActivity(MeetingCreateActivity.class, intent).setup().get();
        // This first save has an empty name and is refused with the enter-name toast.
        create.findViewById(R.id.ll_save_draft).performClick();
        assertEquals(create.getString(R.string.enter_meeting_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.meeting_name)).setText("Offsite plan");
        create.findViewById(R.id.ll_save_draft).performClick();
        TestApp.idle(2000);
        // Bob has no meetings, so saving the draft sent nothing.
        assertTrue(server.schedule().meetingsOf(BOB).isEmpty());

        // Opened directly, not through the main screen. Its meeting tab lists the draft by name.
        ScheduleCalendarActivity schedule = Robolectric.buildActivity(ScheduleCalendarActivity.class).setup().get();
        TestApp.idle(2000);
        schedule.findViewById(R.id.rb_meeting).performClick();
        assertTrue(Screens.await(schedule.getWindow().getDecorView(), "Offsite plan"));
        Screens.tap(schedule.getWindow().getDecorView(), "Offsite plan");
        Intent open = TestApp.nextStarted(schedule);
        assertEquals(MeetingDraftEditActivity.class.getName(), TestApp.target(open));
        MeetingDraftEditActivity draft = Robolectric.buildActivity(MeetingDraftEditActivity.class, open).setup().get();
        TestApp.idle(2000);
        EditText name = draft.findViewById(R.id.meeting_name);
        assertEquals("Offsite plan", name.getText().toString());
        name.setText("Offsite plan, day two");
        draft.findViewById(R.id.ll_meeting_create).performClick();
        TestApp.idle(2000);
        List<JSONObject> sent = server.schedule().meetingsOf(BOB);
        // Exactly one meeting reaches Bob, so finishing the draft left no second copy.
        assertEquals(1, sent.size());
        assertEquals("Offsite plan, day two", sent.get(0).getString("meetingName"));
    }

    /**
     * As creator, Ann invites Cat and removes an attendee. On Bob's meeting, where Ann only
     * attends, the same invite fails.
     */
    @Test
    public void creatorInvitesAndRemovesAttendeesWhileAnAttendeeCannot() {
        long tomorrow = Screens.today() + 33 * Screens.HOUR;
        String mine = server.schedule().addMeeting(ANN, "Roadmap", tomorrow, tomorrow + Screens.HOUR, BOB);
        String bobs = server.schedule().addMeeting(BOB, "Budget", tomorrow, tomorrow + Screens.HOUR, ANN);
        long cat = server.addAccount("13800000303", "pw", "Cat");

        // Each call to attendees() opens a fresh detail and attendee list for the given meeting.
        AttendeeCatogeryActivity attendees = attendees(mine);
        invite(attendees, cat);
        assertEquals(attendees.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Roadmap", server.schedule().meetingsOf("13800000303").get(0).getString("meetingName"));
        // Deletes entry 1 of the M list. The asserts below show that entry was Bob, whose only
        // meeting is then Budget.
        attendees.onItemDelete("M", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(1500);
        assertEquals(attendees.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Budget", server.schedule().meetingsOf(BOB).get(0).getString("meetingName"));
        assertEquals(1, server.schedule().meetingsOf(BOB).size());

        invite(attendees(bobs), cat);
        // The toast strings are read from the first screen, since string resources are the same
        // for every activity.
        assertEquals(attendees.getString(R.string.add_failed), ShadowToast.getTextOfLatestToast());
        // Cat still has one meeting, so the failed invite added nothing.
        assertEquals(1, server.schedule().meetingsOf("13800000303").size());
    }

    /**
     * Opens the detail as Ann, clicks the required-attendees row and builds the attendee list from
     * the Intent that click started.
     */
    private AttendeeCatogeryActivity attendees(String meetingId) {
        MeetingDetailActivity detail = detail(meetingId);
        detail.findViewById(R.id.essential_attendee_layout).performClick();
        TestApp.idle(2000);
        Intent next = TestApp.nextStarted(detail);
        assertEquals(AttendeeCatogeryActivity.class.getName(), TestApp.target(next));
        return Robolectric.buildActivity(AttendeeCatogeryActivity.class, next).setup().get();
    }

    /**
     * Adds one user to the M category. It returns a one-item RESULT_DATA_LIST to the attendee
     * screen in place of the contact picker's answer.
     */
    private static void invite(AttendeeCatogeryActivity attendees, long userId) {
        attendees.onAddClick("M");
        Intent pick = TestApp.nextStarted(attendees);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(pick));
        SelectorBean picked = new SelectorBean(String.valueOf(userId));
        picked.setUserId(userId);
        shadowOf(attendees).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_DATA_LIST", new ArrayList<>(Collections.singletonList(picked))));
        TestApp.idle(1500);
    }

    /**
     * Phone dial-in is tried on a meeting still to come and on one that has ended. Only the first
     * starts the added screen and records the number.
     */
    @Test
    public void phoneDialInCallsTheNumberIntoAMeetingThatHasNotEnded() {
        // soon is ten minutes ahead. The ended meeting runs from soon - 3h to soon - 2h, so it
        // ended about one hour fifty minutes ago.
        long soon = System.currentTimeMillis() + 10 * 60 * 1000;
        String open = server.schedule().addMeeting(BOB, "Call with HQ", soon, soon + Screens.HOUR, ANN);
        String ended = server.schedule().addMeeting(BOB, "Old call", soon - 3 * Screens.HOUR, soon - 2 * Screens.HOUR, ANN);
        server.schedule().meeting(open).put("meetingMode", "2");
        server.schedule().meeting(ended).put("meetingMode", "2");

        // For the ended meeting, no screen is started from the calls screen and no phone party is
        // stored.
        assertNull(TestApp.target(TestApp.nextStarted(dialIn(ended, "5550100"))));
        assertEquals(Collections.emptyList(), server.schedule().phoneParties(ended));

        ConferenceCallsActivity calls = dialIn(open, "5550100");
        assertEquals(ConferenceAddedActivity.class.getName(), TestApp.target(TestApp.nextStarted(calls)));
        // The number is stored with the area code in brackets in front, so 852 and 5550100 give
        // (852)5550100.
        assertEquals(Collections.singletonList("(852)5550100"), server.schedule().phoneParties(open));
    }

    /**
     * Opens the detail and picks the phone option from the enter sheet. On the calls screen it
     * first taps confirm with both fields empty, then confirms 852 with the given number.
     */
    private ConferenceCallsActivity dialIn(String meetingId, String phone) {
        MeetingDetailActivity detail = detail(meetingId);
        detail.findViewById(R.id.meeting_detail_enter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Screens.tap(sheet.getWindow().getDecorView(), detail.getString(R.string.phone_meeting));
        TestApp.idle(1500);
        Intent next = TestApp.nextStarted(detail);
        assertEquals(ConferenceCallsActivity.class.getName(), TestApp.target(next));
        ConferenceCallsActivity calls = Robolectric.buildActivity(ConferenceCallsActivity.class, next).setup().get();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // tapped with both fields empty
            // Sent as a raw down and up at (1, 1) with time 0, not with performClick, so the
            // button's touch handling sees a full press.
            calls.findViewById(R.id.confirm_num_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        TestApp.idle(500);
        ((EditText) calls.findViewById(R.id.zone_num)).setText("852");
        ((EditText) calls.findViewById(R.id.phone_num)).setText(phone);
        // The real confirm, with area code and number now filled in.
        calls.findViewById(R.id.confirm_num_btn).performClick();
        TestApp.idle(1500);
        return calls;
    }

    /** The texts of a row the list has not laid out yet. */
    private static String texts(View view) {
        // A TextView adds its text followed by a "|". A group adds its children's texts depth
        // first, so a group holding Hiring and Open two posts gives "Hiring|Open two posts|".
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        // The instanceof check sits in the loop condition, so for a view that is not a group the
        // loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Opens the detail straight by intent, with the id under meetingid and no trip through the
     * main screen. It is seen by whoever is logged in, Ann unless a test changed that.
     */
    private MeetingDetailActivity detail(String meetingId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingDetailActivity.class)
                .putExtra("meetingid", meetingId);
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        // Idles before returning, so callers read and click the detail after it has loaded.
        TestApp.idle(2000);
        return detail;
    }
}
