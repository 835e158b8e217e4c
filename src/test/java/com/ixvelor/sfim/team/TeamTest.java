/*
 * Robolectric tests of creating, joining and renaming groups and of handling join applications.
 * setUp seeds three colleagues of one company on the ServerStandIn, logs Ada in and opens the
 * contacts fragment so that pickers can offer colleagues. The tests drive the plus menu, the group
 * list, the join screen and the notifications inbox, building each started intent into its
 * activity and handing results back with receiveResult. The checks compare three views of a group:
 * the server's member list, the member blocks NIMClient's TeamService returns and the app's
 * TeamManager cache.
 */
package com.ixvelor.sfim.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.tabcontact.MyContactFragment;
import com.ixvelor.sfim.tabcontact.MyContactFragmentTest;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.fragment.TeamActivity;
import com.ixvelor.sfim.qrcode.SFCaptureActivity;
import com.ixvelor.sfim.notification.activity.NotificationClassifyDetailActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamCreateActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamInfoActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamJoinActivity;
import com.ixvelor.sfim.team.activity.TeamPropertySettingActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /**
     * Set in setUp; the tests read IM account ids, member lists and join settings from it.
     */
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.server();
        long company = server.addCompany("Ixvelor");
        for (String[] u : new String[][]{{"13800000001", "Ada"}, {"13800000002", "Bob"}, {"13800000003", "Cyd"}}) {
            server.addAccount(u[0], "secret1", u[1]);
            // Every member has the department "Office" and a fourth value of "J" plus the last two
            // digits of the number, e.g. J02 for Bob.
            server.addMember(company, u[0], "Office", "J" + u[0].substring(9));
        }
        TestApp.logIn("13800000001", "secret1");
        MyContactFragmentTest.open(MyContactFragment.class, null); // the contacts tab loads the colleagues
    }

    /** Types into the picker's search box and ticks the colleague of that name in the list. */
    private static void pick(ContactFrameActivity picker, String name) {
        ((EditText) picker.findViewById(R.id.cet_selector_keyword)).setText(name);
        // The 1000 ms wait lets the typed keyword filter the list before it is read.
        TestApp.idle(1000);
        // The rows live in the inner android list of the plv_selector_contact view.
        ListView list = (ListView) picker.findViewById(R.id.plv_selector_contact).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactItem2 && name.equals(((ContactItem2) item).getContact().getDisplayname())) {
                // Only the first matching row is clicked, after which the helper waits 500 ms and
                // returns; with no match the test fails, naming the colleague.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                TestApp.idle(500);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void pickerReturnsTheSearchedColleaguesForANewTeam() {
        MainActivity main = TestApp.mainScreen("13800000001", "secret1");
        // Drops the intents main has already started, so the next nextStarted returns the create
        // screen opened from the popup.
        TestApp.skipStarted(main);
        main.findViewById(R.id.actionbar_head_more).performClick();
        // The plus menu is a popup window, so it is found through the application's latest popup
        // rather than among main's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_pop_chatting).performClick();
        AdvancedTeamCreateActivity create = Robolectric.buildActivity(AdvancedTeamCreateActivity.class,
                TestApp.nextStarted(main)).setup().get();
        // Setting up the create screen starts the contact picker at once; no click is needed.
        Intent pickIntent = TestApp.nextStarted(create);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(pickIntent));
        ContactFrameActivity picker = Robolectric.buildActivity(ContactFrameActivity.class, pickIntent).setup().get();
        TestApp.idle(1500);

        pick(picker, "Bob");
        pick(picker, "Cyd");
        picker.findViewById(R.id.btn_selected_confirm).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        List<String> picked = new ArrayList<>();
        // The unchecked cast reads the SelectorBean list under RESULT_DATA_LIST, which keeps the
        // order of ticking: Bob, then Cyd.
        for (SelectorBean bean : (List<SelectorBean>) result.getSerializableExtra("RESULT_DATA_LIST")) {
            picked.add(bean.getAccount());
        }
        assertEquals(Arrays.asList(server.accid("13800000002"), server.accid("13800000003")), picked);
    }

    @Test
    public void groupCreatedFromTheGroupListReachesServerAndImAndIsListed() {
        TeamActivity teams = TestApp.groups(TestApp.mainScreen("13800000001", "secret1"));
        ListView list = (ListView) teams.findViewById(R.id.lv_team).findViewById(android.R.id.list);
        // tapRow taps the list row showing the create_advanced_team text and returns the intent
        // that tap starts.
        AdvancedTeamCreateActivity create = Robolectric.buildActivity(AdvancedTeamCreateActivity.class,
                TestApp.tapRow(teams, list, teams.getString(R.string.create_advanced_team))).setup().get();
        Intent pickIntent = TestApp.nextStarted(create);
        ContactFrameActivity picker = Robolectric.buildActivity(ContactFrameActivity.class, pickIntent).setup().get();
        TestApp.idle(1500);
        pick(picker, "Bob");
        picker.findViewById(R.id.btn_selected_confirm).performClick();
        // The picker's result is given to the create screen by hand; the 2000 ms wait that follows
        // comes before the chat intent is read.
        shadowOf(create).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestApp.idle(2000);

        Intent chat = TestApp.nextStarted(create);
        assertEquals(TeamMessageActivity.class.getName(), TestApp.target(chat));
        // The chat intent's account extra is the new group's id.
        String tid = chat.getStringExtra("account");
        // The server lists the creator first, then the picked member.
        assertEquals(Arrays.asList(server.accid("13800000001"), server.accid("13800000002")), server.teamMembers(tid));
        // Bob is a member in the IM service as well, not only on the server.
        assertNotNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, server.accid("13800000002")));
        List<String> listed = new ArrayList<>();
        // list is the same ListView read before the group was created, so it now shows the state
        // after creation; only ContactItem2 entries count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactItem2) {
                listed.add(((ContactItem2) item).getContact().getContactId());
            }
        }
        // The group list then holds exactly the new group.
        assertEquals(Arrays.asList(tid), listed);
    }

    @Test
    public void joinByQrCodeOnlyIntoTeamsOfTheOwnCompany() {
        // Open is owned by Bob in Ada's company, while Foreign is owned by Eve of another company.
        String open = server.addTeam("Open", "13800000002");
        server.addAccount("13900000005", "secret5", "Eve");
        server.addMember(server.addCompany("Other"), "13900000005", "Ops", "E5");
        String foreign = server.addTeam("Foreign", "13900000005");
        TestApp.idle(500);
        TeamService im = NIMClient.getService(TeamService.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        AdvancedTeamJoinActivity.start(host, open); // only a search row opens it, for a group the app holds but one is not in
        AdvancedTeamJoinActivity join = Robolectric.buildActivity(AdvancedTeamJoinActivity.class,
                TestApp.nextStarted(host)).setup().get();
        TestApp.idle(1500);
        // Open needs no note, so after the wait Ada is a member and the chat opens.
        join.findViewById(R.id.apply_join).performClick();
        TestApp.idle(2500);
        assertNotNull(im.queryTeamMemberBlock(open, server.accid("13800000001")));
        assertEquals(TeamMessageActivity.class.getName(), TestApp.target(TestApp.nextStarted(join)));

        AdvancedTeamJoinActivity.start(host, foreign);
        join = Robolectric.buildActivity(AdvancedTeamJoinActivity.class, TestApp.nextStarted(host)).setup().get();
        TestApp.idle(1500);
        // For another company's group, the join screen shows an alert with
        // scan_cannot_join_other_company_team, and Ada is not added.
        assertEquals(join.getString(R.string.scan_cannot_join_other_company_team),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(im.queryTeamMemberBlock(foreign, server.accid("13800000001")));
    }

    @Test
    public void joinByScanningAPictureOfTheGroupsQrCodeFromThePlusMenu() throws Exception {
        String open = server.addTeam("Open", "13800000002");
        TestApp.idle(500);
        String code = CurrentOperatorHolder.current.getDownloadHost() + "/t/" + AesHelper.encrypt(open); // as the group's QR card shows it
        // Encodes the text as a 400 by 400 QR code matrix.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // Each set matrix cell becomes a black pixel (0) and each clear cell a white one
                // (0xFFFFFF), so the picture is a plain black-on-white code.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The PNG is written to the app's cache directory, so that its file URI can be handed to
        // the scanner.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.png");
        ImageIO.write(image, "png", picture);

        MainActivity main = TestApp.mainScreen("13800000001", "secret1");
        main.findViewById(R.id.actionbar_head_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_pop_scan).performClick();
        SFCaptureActivity scan = Robolectric.buildActivity(SFCaptureActivity.class, TestApp.nextStarted(main)).setup().get();
        // Tapping the picker_image_folder text starts an activity for result to choose a picture;
        // the test answers it with the PNG's URI.
        TestApp.find(scan.getWindow().getDecorView(), scan.getString(R.string.picker_image_folder)).performClick();
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        TestApp.idle(3000);
        // Ada is appended after the owner Bob, which shows that scanning the picture joined her to
        // Open.
        assertEquals(Arrays.asList(server.accid("13800000002"), server.accid("13800000001")), server.teamMembers(open));
    }

    /** Bob's group "Closed" asks for verification; the logged-in user applies to join it with a note; returns the join screen. */
    private AdvancedTeamJoinActivity applyToClosedGroup() {
        String bob = server.accid("13800000002");
        // The closed group goes straight to NIMClient with Apply verification and only Bob as
        // owner, so it exists in the app without passing through the server.
        Team closed = new Team("t-closed", "Closed", TeamTypeEnum.Advanced, bob);
        closed.setVerifyType(VerifyTypeEnum.Apply);
        NIMClient.deliverTeam(closed, Arrays.asList(new TeamMember("t-closed", bob, TeamMemberType.Owner)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdvancedTeamJoinActivity.start(host, "t-closed");
        AdvancedTeamJoinActivity join = Robolectric.buildActivity(AdvancedTeamJoinActivity.class,
                TestApp.nextStarted(host)).setup().get();
        TestApp.idle(1500);
        join.findViewById(R.id.apply_join).performClick();
        Dialog memo = ShadowDialog.getLatestDialog(); // the note to the owner
        ((EditText) memo.findViewById(R.id.note)).setText("Ada from Office");
        // Confirming sends the application together with the typed note.
        memo.findViewById(R.id.confirm).performClick();
        TestApp.idle(1000);
        return join;
    }

    @Test
    public void joiningAGroupThatAsksForVerificationWaitsForTheOwner() {
        TextView apply = (TextView) applyToClosedGroup().findViewById(R.id.apply_join);
        // The apply button's text switches to the label checked here, and the button is disabled.
        assertEquals("待审核中...", apply.getText().toString());
        assertTrue(!apply.isEnabled());
        // Ada has no member block until the owner approves.
        assertNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock("t-closed", server.accid("13800000001")));
    }

    /** The group applications, opened from the main screen's notifications row and its Group applications category. */
    private static RecyclerView applications(MainActivity main) {
        NotificationClassifyDetailActivity inbox = TestApp.notificationCategory(main, "Group applications");
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.rv_notification_classify_detail);
        // The list is measured and laid out by hand at 1080 by 1920 pixels so that its rows get
        // view holders; RecyclerView binds none without a layout pass, and row reads them through
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row of the application whose text starts with the applicant's name. */
    private static View row(RecyclerView list, String name) {
        // Scans the positions in order and returns the first row whose content text starts with
        // name; a name that is not found fails the test with an AssertionError.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_notification_classify_detail_content)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void ownerPassesOneApplicationFromTheNotificationsAndRejectsAnother() {
        String ada = server.accid("13800000001");
        String bob = server.accid("13800000002");
        String cyd = server.accid("13800000003");
        String mine = server.addTeam("Mine", "13800000001");
        server.setJoinMode(mine, 1);
        TestApp.idle(500);
        NIMClient.deliverTeamApply(mine, bob, "Bob from Office"); // each from their own client
        // Cyd applies without a note.
        NIMClient.deliverTeamApply(mine, cyd, null);
        TestApp.idle(1500);

        MainActivity main = TestApp.mainScreen("13800000001", "secret1");
        RecyclerView list = applications(main);
        assertEquals(2, list.getAdapter().getItemCount());
        // The content line combines applicant, group and note, as Bob's row shows.
        assertEquals("Bob asks to join Mine: Bob from Office", ((TextView) row(list, "Bob")
                .findViewById(R.id.tv_notification_classify_detail_content)).getText().toString());
        // Cyd's reject view is looked up before Bob's row is acted on.
        View reject = row(list, "Cyd").findViewById(R.id.tv_notification_classify_detail_group_reject);
        row(list, "Bob").findViewById(R.id.tv_notification_classify_detail_group_agree).performClick();
        reject.performClick();
        TestApp.idle(1000);
        TeamService im = NIMClient.getService(TeamService.class);
        assertNotNull(im.queryTeamMemberBlock(mine, bob));
        assertNull(im.queryTeamMemberBlock(mine, cyd));
        // The cached member count includes only Ada and Bob.
        assertEquals(2, TeamManager.getInstance().getTeam(mine).getMemberCount());
        assertEquals(Arrays.asList(ada, bob), server.teamMembers(mine)); // the server's list is the IM service's

        // The inbox is opened again to read the new statuses of the rows.
        list = applications(main);
        TextView passed = (TextView) row(list, "Bob").findViewById(R.id.tv_notification_classify_detail_group_status);
        assertEquals(View.VISIBLE, passed.getVisibility());
        assertEquals("Agreed", passed.getText().toString());
        assertEquals("Rejected", ((TextView) row(list, "Cyd").findViewById(R.id.tv_notification_classify_detail_group_status))
                .getText().toString());
    }

    @Test
    public void applicationToAnOfflineOwnerReachesThemAtLoginAndTheyApprove() {
        // Ada applies to Bob's group while Bob is not logged in.
        applyToClosedGroup();

        // Opening the main screen with Bob's account logs him in, and Ada's pending application is
        // listed in his inbox.
        RecyclerView list = applications(TestApp.mainScreen("13800000002", "secret1"));
        row(list, "Ada").findViewById(R.id.tv_notification_classify_detail_group_agree).performClick();
        TestApp.idle(1000);
        assertNotNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock("t-closed", server.accid("13800000001")));
    }

    @Test
    public void ownerRenamesTheGroupInItsSettingsButAMemberMayNot() {
        String mine = server.addTeam("Design", "13800000001", "13800000002");
        // Bob owns Sales, so Ada is only a member there.
        server.addTeam("Sales", "13800000002", "13800000001");
        TestApp.idle(500);
        MainActivity main = TestApp.mainScreen("13800000001", "secret1");
        AdvancedTeamInfoActivity info = TestApp.groupInfo(main, "Design");
        View nameRow = info.findViewById(R.id.team_name_layout);
        assertEquals("Design", ((TextView) nameRow.findViewById(R.id.item_detail)).getText().toString());
        nameRow.performClick();
        TeamPropertySettingActivity edit = Robolectric.buildActivity(TeamPropertySettingActivity.class,
                TestApp.nextStarted(info)).setup().get();
        // The save control is found by its text rather than by an id.
        TextView save = TestApp.find(edit.getWindow().getDecorView(), edit.getString(R.string.save));
        ((EditText) edit.findViewById(R.id.discussion_name)).setText("Design v2");
        // With a space in the name, saving shows the now_allow_space toast and the screen stays
        // open.
        save.performClick();
        assertEquals(edit.getString(R.string.now_allow_space), ShadowToast.getTextOfLatestToast()); // no spaces in names
        ((EditText) edit.findViewById(R.id.discussion_name)).setText("Design2");
        save.performClick();
        TestApp.idle(1500);
        // Once saving succeeds, the screen finishes, and both TeamManager and the still-open info
        // row show the new name.
        assertTrue(edit.isFinishing());
        assertEquals("Design2", TeamManager.getInstance().getTeam(mine).getName());
        assertEquals("Design2", ((TextView) nameRow.findViewById(R.id.item_detail)).getText().toString());

        info = TestApp.groupInfo(main, "Sales");
        info.findViewById(R.id.team_name_layout).performClick();
        // As a member, tapping the name row starts no activity, so nextStarted returns null.
        assertNull(TestApp.nextStarted(info));
    }
}
