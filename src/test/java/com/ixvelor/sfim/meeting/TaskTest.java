/*
 * Drives the task screens end to end under Robolectric and checks both what each screen shows and
 * what the server's schedule records. Each test builds its next activity from the intent the
 * previous screen started, read with TestApp.nextStarted, so the test follows the app's own
 * navigation. Screens that return a result get it by hand through receiveResult, because
 * activities built separately are not linked. Ann is logged in as 13800000301 and Bob is
 * 13800000302. The private helpers open a task's detail, toggle its status, add a participant, and
 * fill the create form for Bob.
 */
package com.ixvelor.sfim.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.activity.TaskFeedBackActivity;
import com.ixvelor.sfim.meeting.activity.TaskParticipatorSelectorActivity;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Reassigned in setUp before every test; every assertion about tasks reads the schedule back
     * from it.
     */
    private ServerStandIn server;
    /**
     * Holds what Screens.noon() returned, so that restoreZone can make it the JVM default again
     * after each test.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = Screens.noon();
        // The prefix and two names give Ann and Bob the mobiles 13800000301 and 13800000302, which
        // the tests pass around.
        server = Screens.colleagues("138000003", "Ann", "Bob");
        // Every test starts logged in as Ann, so a task created on a screen is filed under
        // 13800000301 unless an executor is picked.
        TestApp.logIn("13800000301", "pw");
    }

    @After
    public void restoreZone() {
        // Runs after every test, pass or fail, because TimeZone.setDefault changes the default for
        // the whole JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void taskCreatedFromTheScheduleOpensItsDetail() {
        // Type "3" with isStartFromCreate set is the intent these tests use to open a blank create
        // screen, and the same pair recurs below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskCreateActivity.class)
                .putExtra("type", "3").putExtra("isStartFromCreate", true);
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.et_mission_title)).setText("Send the report");
        // Tapping the view that shows the complete string submits the form; the idle that follows
        // lets the create request finish before the server is read.
        Screens.tap(create.getWindow().getDecorView(), create.getString(R.string.complete));
        TestApp.idle(2000);

        List<JSONObject> tasks = server.schedule().tasksOf("13800000301");
        // Exactly one task under Ann shows that one tap produced one task carrying the typed
        // title.
        assertEquals(1, tasks.size());
        assertEquals("Send the report", tasks.get(0).getString("taskTitle"));
        // The create screen is expected to start the detail. The detail is then built from that
        // same intent, so it loads the task the server just filed.
        Intent detail = TestApp.nextStarted(create);
        assertEquals(TaskDetailActivity.class.getName(), TestApp.target(detail));

        ActivityController<TaskDetailActivity> shown = Robolectric.buildActivity(TaskDetailActivity.class, detail).setup();
        TestApp.idle(2000);
        assertTrue(Screens.shows(shown.get().getWindow().getDecorView(), "Send the report"));
        // the detail screens of a run share the loaded task, so none may outlive its test
        shown.pause().stop().destroy();
    }

    @Test
    public void executorOpensATaskAssignedToThemFromItsMessageInTheMessagesTab() {
        MainActivity anns = TestApp.mainScreen("13800000301", "pw");
        TestApp.tab(anns, MainTab.SCHEULE);
        TestApp.skipStarted(anns); // the Schedule tab's create menu: a task for Bob
        ((View) anns.findViewById(R.id.iv_tab_meeting_create).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pop_task).performClick();
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class, TestApp.nextStarted(anns)).setup().get();
        sendTheReportToBob(create);
        TestApp.idle(2000);
        // Bob's first task id is kept so it can be matched against the task_id of the intent
        // opened from his message.
        String task = server.schedule().tasksOf("13800000302").get(0).getString("taskId");

        MainActivity bobs = TestApp.mainScreen("13800000302", "pw");
        // tapMessagesRow returns the intent started by the Tasks row of Bob's Messages tab, and
        // that intent builds his list of task messages.
        GenericFragmnetActivity messages = Robolectric.buildActivity(GenericFragmnetActivity.class,
                TestApp.tapMessagesRow(bobs, "Tasks")).setup().get();
        TestApp.idle(1500);
        Screens.tap(messages.findViewById(R.id.lv_information_list), "Send the report");
        TestApp.idle(1500);
        Intent open = TestApp.nextStarted(messages);
        assertEquals(TaskDetailActivity.class.getName(), TestApp.target(open));
        // Tapping the message must open the detail of exactly the task Ann created for Bob.
        assertEquals(task, open.getStringExtra("task_id"));
    }

    @Test
    public void taskAndMeetingSentWhileLoggedOutBothShowOnTheMessagesTabAtLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskCreateActivity.class)
                .putExtra("type", "3").putExtra("isStartFromCreate", true);
        // Both the task and the meeting are sent while Ann is logged in; Bob signs in only
        // afterwards, through mainScreen.
        sendTheReportToBob(Robolectric.buildActivity(TaskCreateActivity.class, intent).setup().get());
        // The meeting's invitee list is Bob's user id as a string inside an ArrayList, the form
        // the account_list extra takes.
        MeetingCreateActivity meeting = Robolectric.buildActivity(MeetingCreateActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), MeetingCreateActivity.class).putStringArrayListExtra("account_list",
                new java.util.ArrayList<>(java.util.Collections.singletonList(String.valueOf(server.userId("13800000302"))))))
                .setup().get();
        ((EditText) meeting.findViewById(R.id.meeting_name)).setText("Budget review");
        meeting.findViewById(R.id.ll_meeting_create).performClick();
        TestApp.idle(2000);

        MainActivity bobs = TestApp.mainScreen("13800000302", "pw");
        View rows = TestApp.tab(bobs, MainTab.RECENT_CONTACTS);
        // Both category rows must already be on Bob's Recent Contacts tab right after his login.
        assertTrue(Screens.shows(rows, "Tasks") && Screens.shows(rows, "Meetings"));
    }

    @Test
    public void taskWithoutTitleIsRefusedBeforeAnyRequest() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskCreateActivity.class)
                .putExtra("type", "3").putExtra("isStartFromCreate", true);
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class, intent).setup().get();
        Screens.tap(create.getWindow().getDecorView(), create.getString(R.string.complete));
        TestApp.idle(1000);

        // The empty title is caught on the screen itself: the task_title_null toast shows, no task
        // reaches the server, and nothing is started.
        assertEquals(create.getString(R.string.task_title_null), ShadowToast.getTextOfLatestToast());
        assertTrue(server.schedule().tasksOf("13800000301").isEmpty());
        assertEquals(null, TestApp.nextStarted(create));
    }

    @Test
    public void reminderChosenForATaskIsSentWithIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskCreateActivity.class)
                .putExtra("type", "3").putExtra("isStartFromCreate", true);
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.et_mission_title)).setText("Book flights");
        // The feedback row opens TaskFeedBackActivity, and the reminder chosen there comes back as
        // that screen's result.
        create.findViewById(R.id.layout_mission_feed_back).performClick();
        Intent asked = TestApp.nextStarted(create);
        assertEquals(TaskFeedBackActivity.class.getName(), TestApp.target(asked));

        TaskFeedBackActivity feedback = Robolectric.buildActivity(TaskFeedBackActivity.class, asked).setup().get();
        feedback.findViewById(R.id.layout_no_alarm).performClick();
        Screens.tap(feedback.getWindow().getDecorView(), feedback.getString(R.string.complete));
        // Completing the reminder screen finishes it. Its result code and intent are then handed
        // back to the create screen by hand.
        assertTrue(feedback.isFinishing());
        shadowOf(create).receiveResult(asked, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());

        Screens.tap(create.getWindow().getDecorView(), create.getString(R.string.complete));
        TestApp.idle(2000);
        // With the no-alarm row chosen, the server records remindType "1" for the task.
        assertEquals("1", server.schedule().tasksOf("13800000301").get(0).getString("remindType"));
    }

    @Test
    public void creatorFinishesReopensAndRepliesWhileAParticipantOnlyReplies() {
        // Both tasks end 48 * Screens.HOUR milliseconds after Screens.today(), that is two days
        // later.
        long end = Screens.today() + 48 * Screens.HOUR;
        String mine = server.schedule().addTask("13800000301", "Draft budget", null, end);
        String bobs = server.schedule().addTask("13800000302", "Print slides", null, end);
        // Ann's user id is added as a string to Bob's task, which makes her a participant of a
        // task Bob created.
        server.schedule().task(bobs).getJSONArray("participators").add(String.valueOf(server.userId("13800000301")));

        ActivityController<TaskDetailActivity> screen = detail(mine);
        TaskDetailActivity detail = screen.get();
        // The first toggle on Ann's own task finishes it: the server status becomes "1" and the
        // title is drawn selected.
        finishOrReopen(detail);
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.task_finish_success)));
        assertEquals("1", server.schedule().task(mine).getString("taskStatus"));
        assertTrue(detail.findViewById(R.id.tv_task_title).isSelected());
        // A second toggle reopens the task: the status becomes "2" and the title is no longer
        // selected.
        finishOrReopen(detail);
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.task_redo_success)));
        assertEquals("2", server.schedule().task(mine).getString("taskStatus"));
        assertTrue(!detail.findViewById(R.id.tv_task_title).isSelected());

        // The first detail is torn down before Bob's task opens in a new one.
        screen.pause().stop().destroy();

        screen = detail(bobs);
        TaskDetailActivity other = screen.get();
        // Ann is only a participant of Bob's task, so the toggle is refused with this toast and
        // the status stays "2".
        finishOrReopen(other);
        assertEquals("只有创建人或执行人可以修改任务状态", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.schedule().task(bobs).getString("taskStatus"));
        ((EditText) other.findViewById(R.id.et_task_reply)).setText("Printer is booked");
        // Replying is open to a participant. The reply becomes the first entry of the task's
        // feedbacks, and the input is emptied after the success toast.
        other.findViewById(R.id.tv_send).performClick();
        TestApp.idle(1500);
        assertEquals(other.getString(R.string.task_feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Printer is booked",
                server.schedule().task(bobs).getJSONArray("feedbacks").getJSONObject(0).getString("feedback"));
        assertEquals("", ((EditText) other.findViewById(R.id.et_task_reply)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void participantFindsTheTaskUnderCcToMe() {
        String bobs = server.schedule().addTask("13800000302", "Print slides", null, Screens.today() + 48 * Screens.HOUR);
        server.schedule().task(bobs).getJSONArray("participators").add(String.valueOf(server.userId("13800000301")));
        MainActivity main = TestApp.mainScreen("13800000301", "pw");
        TestApp.tab(main, MainTab.SCHEULE);
        TestApp.idle(2000);
        // The task radio button switches the Schedule tab to its task list. Its menu then opens a
        // popup window that offers the cc-to-me filter.
        main.findViewById(R.id.rb_task).performClick();
        TestApp.idle(2000);
        main.findViewById(R.id.rl_task_menu).performClick();
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                main.getString(R.string.cc_to_me));
        // The filtered list is checked with await rather than shows.
        assertTrue(Screens.await(main.findViewById(R.id.rv_task_tab), "Print slides"));
    }

    @Test
    public void creatorAddsAParticipantWhereAParticipantCannot() {
        long end = Screens.today() + 48 * Screens.HOUR;
        String mine = server.schedule().addTask("13800000301", "Plan offsite", null, end);
        String bobs = server.schedule().addTask("13800000302", "Print slides", null, end);
        String ann = String.valueOf(server.userId("13800000301"));
        String bob = String.valueOf(server.userId("13800000302"));
        server.schedule().task(bobs).getJSONArray("participators").add(ann);
        Screens.loadColleagues();

        // As creator of "Plan offsite", Ann adds Bob: the success toast shows and Bob's id joins
        // the participators.
        TaskParticipatorSelectorActivity selector = addParticipant(mine, server.userId("13800000302"));
        assertEquals(selector.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.schedule().task(mine).getJSONArray("participators").contains(bob));

        // On Bob's task Ann is only a participant, so the add fails and participators keeps just
        // her id, a size of 1.
        addParticipant(bobs, server.userId("13800000301"));
        // The selector from the first call is used here only to read the add_failed string
        // resource.
        assertEquals(selector.getString(R.string.add_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.schedule().task(bobs).getJSONArray("participators").size());
    }

    @Test
    public void onlyTheCreatorGetsTheMenuThatDeletesATask() {
        long end = Screens.today() + 48 * Screens.HOUR;
        String mine = server.schedule().addTask("13800000301", "Old draft", null, end);
        String bobs = server.schedule().addTask("13800000302", "Print slides", null, end);
        server.schedule().task(bobs).getJSONArray("participators").add(String.valueOf(server.userId("13800000301")));

        ActivityController<TaskDetailActivity> other = detail(bobs);
        // On Bob's task the action-bar right view is present but INVISIBLE for Ann, so she has no
        // menu to delete it.
        assertEquals(View.INVISIBLE, more(other.get()).getVisibility());
        other.pause().stop().destroy();

        ActivityController<TaskDetailActivity> screen = detail(mine);
        // For her own task the menu opens a dialog whose delete entry asks for confirmation.
        // Confirming deletes the task on the server, shows a toast and finishes the detail.
        more(screen.get()).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.get().getString(R.string.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(1500);
        assertEquals(screen.get().getString(R.string.task_delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        // server.schedule().task returns null once the task has been deleted.
        assertEquals(null, server.schedule().task(mine));
        screen.pause().stop().destroy();
    }

    @Test
    public void creatorEditsATaskFromItsDetailAndTheDetailShowsTheEdit() {
        String mine = server.schedule().addTask("13800000301", "Draft budget", null, Screens.today() + 48 * Screens.HOUR);
        MainActivity main = TestApp.mainScreen("13800000301", "pw");
        TestApp.tab(main, MainTab.SCHEULE);
        main.findViewById(R.id.rb_task).performClick();
        TestApp.idle(1000);
        View tasks = main.findViewById(R.id.rv_task_tab);
        assertTrue(Screens.await(tasks, "Draft budget"));
        // Intents started so far are skipped, so the next one read is the detail started by
        // tapping the task.
        TestApp.skipStarted(main);
        Screens.tap(tasks, "Draft budget");
        Intent open = TestApp.nextStarted(main);
        assertEquals(TaskDetailActivity.class.getName(), TestApp.target(open));
        ActivityController<TaskDetailActivity> screen = Robolectric.buildActivity(TaskDetailActivity.class, open).setup();
        TestApp.idle(2000);

        more(screen.get()).performClick();
        // The menu's edit-title entry starts TaskCreateActivity for this task rather than a blank
        // form.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.get().getString(R.string.menu_edittitle));
        Intent edit = TestApp.nextStarted(screen.get());
        assertEquals(TaskCreateActivity.class.getName(), TestApp.target(edit));
        // The detail is paused, not destroyed, while the editor runs. Resuming it afterwards is
        // what must bring the new title onto its screen.
        screen.pause();
        TaskCreateActivity editor = Robolectric.buildActivity(TaskCreateActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_mission_title)).setText("Draft the budget");
        Screens.tap(editor.getWindow().getDecorView(), editor.getString(R.string.complete));
        TestApp.idle(2000);
        // Completing the edit finishes the editor and renames the task on the server.
        assertTrue(editor.isFinishing());
        assertEquals("Draft the budget", server.schedule().task(mine).getString("taskTitle"));

        screen.resume();
        assertTrue(Screens.await(screen.get().getWindow().getDecorView(), "Draft the budget"));
        screen.pause().stop().destroy();
    }

    /** The task "Send the report", its executor Bob picked in the contact picker, is completed on the create screen. */
    private void sendTheReportToBob(TaskCreateActivity create) {
        ((EditText) create.findViewById(R.id.et_mission_title)).setText("Send the report");
        // The executor row starts the contact picker. The picker is never built; the test answers
        // it directly with RESULT_OK.
        create.findViewById(R.id.layout_task_executor).performClick();
        Intent pick = TestApp.nextStarted(create);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(pick));
        // The returned bean carries Bob's accid and user id, and the same id also goes as a string
        // in RESULT_DATA.
        SelectorBean bob = new SelectorBean(server.accid("13800000302"));
        bob.setUserId(server.userId("13800000302"));
        shadowOf(create).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("RESULT_ACCOUNT_DATA", bob)
                .putExtra("RESULT_DATA", String.valueOf(bob.getUserId())));
        // No idle follows the tap, so callers wait before they read the server.
        Screens.tap(create.getWindow().getDecorView(), create.getString(R.string.complete));
    }

    private static View more(TaskDetailActivity detail) {
        // The more menu has no id to find it by; it is looked up by the action_bar_right_view tag
        // on the decor view.
        return detail.getWindow().getDecorView().findViewWithTag("action_bar_right_view");
    }

    private static TaskParticipatorSelectorActivity addParticipant(String taskId, long userId) {
        ActivityController<TaskDetailActivity> screen = detail(taskId);
        screen.get().findViewById(R.id.layout_participant_label).performClick();
        Intent open = TestApp.nextStarted(screen.get());
        assertEquals(TaskParticipatorSelectorActivity.class.getName(), TestApp.target(open));
        // The detail is destroyed as soon as its intent to the selector is taken, so no detail
        // outlives this helper.
        screen.pause().stop().destroy();
        TaskParticipatorSelectorActivity selector = Robolectric.buildActivity(TaskParticipatorSelectorActivity.class, open)
                .setup().get();
        TestApp.idle(1000);
        // onAddClick is called directly with a null view, and it starts the contact picker.
        selector.onAddClick(null);
        Intent pick = TestApp.nextStarted(selector);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(pick));
        // The picked bean uses the user id both as its constructor string and as its userId.
        SelectorBean picked = new SelectorBean(String.valueOf(userId));
        picked.setUserId(userId);
        // The picker's answer is a one-element ArrayList under RESULT_DATA_LIST.
        shadowOf(selector).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("RESULT_DATA_LIST", new java.util.ArrayList<>(java.util.Collections.singletonList(picked))));
        // The idle lets the add request finish, so callers can read the toast and the server at
        // once.
        TestApp.idle(1500);
        return selector;
    }

    private static void finishOrReopen(TaskDetailActivity detail) {
        // Toasts are reset first, so showedToast sees only the toasts from this toggle.
        ShadowToast.reset();
        // Clicking the title asks for confirmation in a dialog, and confirming sends the change.
        // The same steps finish an open task and reopen a finished one.
        detail.findViewById(R.id.tv_task_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(1500);
    }

    private static ActivityController<TaskDetailActivity> detail(String taskId) {
        // Only task_id is passed; the detail loads the rest itself, hence the idle before
        // returning. The caller owns the controller and must destroy it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_id", taskId);
        ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        TestApp.idle(2000);
        return detail;
    }
}
