/*
 * Robolectric tests of the group info screens: the members grid, the announcement, the ownership
 * handover, adding members, the manager screen, normal groups and quitting. Each test creates a
 * group on the ServerStandIn, or delivers one straight to NIMClient, and opens its info through
 * TestApp.groupInfo or through the chat. It then walks from screen to screen with next, which
 * builds each started intent into its activity and waits. Results between screens are handed back
 * by hand with receiveResult, and confirm answers the latest dialog, so the steps must run in the
 * order a user would take them.
 */
package com.ixvelor.sfim.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.activity.ContactSelectActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.tabcontact.MyContactFragment;
import com.ixvelor.sfim.tabcontact.MyContactFragmentTest;
import com.ixvelor.sfim.team.activity.AdvancedTeamCreateAnnounceActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamInfoActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamMemberActivity;
import com.ixvelor.sfim.team.activity.NormalTeamInfoActivity;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamInfoTest {

    /**
     * Set in setUp; the tests read IM account ids and group member lists from it.
     */
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.server();
        long company = server.addCompany("Ixvelor");
        for (String[] u : new String[][]{{"13800000001", "Ada"}, {"13800000002", "Bob"}, {"13800000003", "Cyd"}}) {
            server.addAccount(u[0], "secret1", u[1]);
            // All three share one company and one department, so each of them can pick the others.
            server.addMember(company, u[0], "Office", "J" + u[0].substring(9));
        }
        // The login comes first, so the contacts fragment opened next runs as Ada.
        TestApp.logIn("13800000001", "secret1");
        MyContactFragmentTest.open(MyContactFragment.class, null); // the contacts tab loads the colleagues
    }

    /**
     * Asserts that the next intent started by from targets type and fails the test otherwise. It
     * then builds and sets up that activity and waits 1500 ms before handing it back.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = TestApp.nextStarted(from);
        assertEquals(type.getName(), TestApp.target(intent));
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle(1500);
        return screen;
    }

    /** Opens the members screen from group info's members row, whose title gives the member count. */
    private static AdvancedTeamMemberActivity members(AdvancedTeamInfoActivity info, int count) {
        // The title text is the team_member string followed by the count in brackets: a count of 3
        // looks for "<team_member> (3)". A wrong count therefore matches no view.
        View title = TestApp.find(info.getWindow().getDecorView(), info.getString(R.string.team_member) + " (" + count + ")");
        ((View) title.getParent().getParent()).performClick(); // the members row
        return next(info, AdvancedTeamMemberActivity.class);
    }

    private static void confirm() {
        // Clicks the confirm button of the most recent dialog, then waits 1500 ms so that whatever
        // the confirmation starts can finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(1500);
    }

    @Test
    public void ownerSetsTheAnnouncementAndHandsTheGroupOverFromTheChatTitle() {
        // The first phone number is the owner, as the handover check below shows: the creator
        // moves from Ada to Bob.
        String tid = server.addTeam("Design", "13800000001", "13800000002", "13800000003");
        TestApp.idle(500);
        AdvancedTeamInfoActivity info = TestApp.groupInfo(TestApp.mainScreen("13800000001", "secret1"), "Design");
        AdvancedTeamMemberActivity members = members(info, 3);
        // three members, then the owner's add and remove buttons
        GridView grid = (GridView) members.findViewById(R.id.team_member_grid);
        assertEquals(5, grid.getAdapter().getCount());
        boolean named = false; // each cell shows its member's name
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The |= keeps named true once any cell, member or button, contains a view with Bob's
            // name.
            named |= TestApp.find(grid.getAdapter().getView(i, null, grid), "Bob") != null;
        }
        assertTrue(named);

        info.findViewById(R.id.team_announcement_layout).performClick();
        AdvancedTeamCreateAnnounceActivity announce = next(info, AdvancedTeamCreateAnnounceActivity.class);
        ((EditText) announce.findViewById(R.id.team_announce_content)).setText("Ship on Friday");
        TestApp.find(announce.getWindow().getDecorView(), announce.getString(R.string.save)).performClick();
        confirm();
        assertTrue(announce.isFinishing());
        // Only containment is checked, so extra text around the typed line still passes.
        assertTrue(TeamManager.getInstance().getTeam(tid).getAnnouncement().contains("Ship on Friday"));

        info.findViewById(R.id.advanced_quit_team).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick(); // the owner stays after all
        info.findViewById(R.id.team_transfer_layout).performClick();
        Intent pickIntent = TestApp.nextStarted(info);
        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pickIntent).setup().get();
        TestApp.idle(1500);
        // The contacts view wraps an inner list with the android list id, and that inner list
        // holds the rows.
        ListView list = (ListView) picker.findViewById(R.id.lvContacts).findViewById(android.R.id.list);
        // Every row named Bob is clicked; the picker finishes on that pick.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ContactItem2 && "Bob".equals(((ContactItem2) item).getContact().getDisplayname())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to the info screen by hand, because the two activities
        // are built separately; the confirm that follows approves the handover.
        shadowOf(info).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        confirm();
        // After the confirmation, the creator in the app's TeamManager cache is Bob's IM id.
        assertEquals(server.accid("13800000002"), TeamManager.getInstance().getTeam(tid).getCreator());
        assertTrue(server.teamMembers(tid).contains(server.accid("13800000001"))); // a handover alone keeps Ada in
    }

    @Test
    public void ownerAddsAColleagueAndTheMembersGridShowsThem() {
        String tid = server.addTeam("Design", "13800000001", "13800000002");
        TestApp.idle(500);
        AdvancedTeamInfoActivity info = TestApp.groupInfo(TestApp.mainScreen("13800000001", "secret1"), "Design");
        AdvancedTeamMemberActivity members = members(info, 2);
        GridView grid = (GridView) members.findViewById(R.id.team_member_grid);
        // Two members plus the add and remove buttons.
        assertEquals(4, grid.getAdapter().getCount());

        // onAddClick is called directly rather than through a view click.
        members.onAddClick();
        Intent pick = TestApp.nextStarted(members);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(pick));
        ArrayList<SelectorBean> cyd = new ArrayList<>(Arrays.asList(new SelectorBean(server.accid("13800000003"))));
        // The result is built by hand in the shape the picker returns: a list of SelectorBean
        // under RESULT_DATA_LIST, here holding only Cyd's account id.
        shadowOf(members).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", cyd));
        TestApp.idle(1500);
        assertTrue(server.teamMembers(tid).contains(server.accid("13800000003")));
        assertEquals(5, grid.getAdapter().getCount()); // Cyd shows up at once, with the add and remove buttons once
    }

    @Test
    public void managerScreenAsksJoinersForVerificationAndDismissesTheGroup() {
        String tid = server.addTeam("Design", "13800000001", "13800000002");
        TestApp.idle(500);
        AdvancedTeamInfoActivity info = TestApp.groupInfo(TestApp.mainScreen("13800000001", "secret1"), "Design");
        info.findViewById(R.id.team_manager).performClick();
        Intent manageIntent = TestApp.nextStarted(info);
        // The manager screen is a fragment hosted in GenericFragmnetActivity, so the started
        // intent is built as that class.
        Activity manage = Robolectric.buildActivity(GenericFragmnetActivity.class, manageIntent).setup().get();
        TestApp.idle(1000);

        manage.findViewById(R.id.team_owner_permit).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((View) TestApp.find(picker.getWindow().getDecorView(), manage.getString(R.string.team_need_authentication)).getParent()).performClick();
        TestApp.idle(1500);
        assertEquals(VerifyTypeEnum.Apply, TeamManager.getInstance().getTeam(tid).getVerifyType());
        assertEquals(manage.getString(R.string.team_need_authentication),
                ((TextView) manage.findViewById(R.id.team_owner_permit).findViewById(R.id.item_detail)).getText().toString());

        manage.findViewById(R.id.dismiss_team).performClick();
        confirm();
        // The server keeps no member list for a dismissed group, so teamMembers returns null.
        assertNull(server.teamMembers(tid));
        TestApp.idle(1500); // the "dismissed" notice closes by itself
        assertTrue(manage.isFinishing());
        // The manage screen's own result code and intent are passed back to info, which closes
        // when it receives them.
        shadowOf(info).receiveResult(manageIntent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertTrue(info.isFinishing()); // the group's info closes with it
    }

    @Test
    public void aNormalGroupsInfoTakesThePlaceOfItsChat() {
        String ada = server.accid("13800000001");
        // The normal group goes straight to NIMClient and never through the server, with Bob as
        // owner and Ada as an ordinary member.
        Team normal = new Team("t-normal", "Chat", TeamTypeEnum.Normal, server.accid("13800000002"));
        NIMClient.deliverTeam(normal, Arrays.asList(new TeamMember("t-normal", normal.getCreator(), TeamMemberType.Owner),
                new TeamMember("t-normal", ada, TeamMemberType.Normal)));
        TestApp.idle(500);
        TeamMessageActivity chat = TestApp.groupChat(TestApp.mainScreen("13800000001", "secret1"), "Chat");
        // In a normal group's chat, the right action-bar icon opens the group's info and finishes
        // the chat.
        chat.findViewById(R.id.iv_action_bar_right_imageview2).performClick();
        NormalTeamInfoActivity info = next(chat, NormalTeamInfoActivity.class);
        assertTrue(chat.isFinishing());
        assertEquals("Chat", ((TextView) info.findViewById(R.id.team_name_layout).findViewById(R.id.item_detail)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.team_transfer_layout).getVisibility()); // only the owner hands it over
    }

    @Test
    public void aMemberQuitsTheGroupButTheOwnerIsFirstAskedForASuccessor() {
        // Ada owns Design and Bob owns Sales, so the same quit button is tried once as owner and
        // once as member.
        String mine = server.addTeam("Design", "13800000001", "13800000002");
        String theirs = server.addTeam("Sales", "13800000002", "13800000001");
        TestApp.idle(500);
        MainActivity main = TestApp.mainScreen("13800000001", "secret1");
        AdvancedTeamInfoActivity info = TestApp.groupInfo(main, "Design");
        info.findViewById(R.id.advanced_quit_team).performClick();
        confirm();
        // As owner, confirming the quit first opens ContactSelectActivity to choose a successor,
        // and Ada stays a member.
        assertEquals(ContactSelectActivity.class.getName(), TestApp.target(TestApp.nextStarted(info)));
        assertTrue(server.teamMembers(mine).contains(server.accid("13800000001")));

        info = TestApp.groupInfo(main, "Sales");
        info.findViewById(R.id.advanced_quit_team).performClick();
        confirm();
        // As a member, the quit removes only Ada, leaving Bob alone in Sales.
        assertEquals(Arrays.asList(server.accid("13800000002")), server.teamMembers(theirs));
        TestApp.idle(1500); // the "quit" notice closes by itself, and the screen with it
        assertTrue(info.isFinishing());
    }
}
