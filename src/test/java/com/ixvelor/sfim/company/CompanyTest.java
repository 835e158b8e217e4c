/*
 * Walks the company screens against the server double: creating a company with an industry, a
 * scale and a member invited by mobile; switching companies; inviting into another company; and
 * quitting or deleting. Screens are chained by hand. next() builds the activity a screen just
 * started, from that screen's intent, and back() delivers a finished screen's result to its
 * caller. Popup menus and dialogs are reached through Robolectric's latest-popup and latest-dialog
 * shadows. Assertions read the server's company lists and AccountManager's current user.
 */
package com.ixvelor.sfim.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.company.activity.CompanySettingActivity;
import com.ixvelor.sfim.company.activity.CreateCompanyActivity;
import com.ixvelor.sfim.company.activity.InvitingByMobileNumActivity;
import com.ixvelor.sfim.company.activity.InvitingMembersActivity;
import com.ixvelor.sfim.main.MainActivityTest;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.company.activity.SelectCompanyScaleActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        // The logged-in user belongs to one company from the start, and setUp adds a second
        // account for the invite tests.
        server = TestApp.serverWithUser("13800000001", "secret1", "Ada");
        server.addAccount("13800000002", "secret2", "Bob");
    }

    /** Starts the activity the screen asked for, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The target is asserted before the build, so a wrong navigation fails here with the class
        // names rather than later on a missing view.
        Intent intent = TestApp.nextStarted(from);
        assertEquals(type.getName(), TestApp.target(intent));
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle(1500);
        return screen;
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void back(Activity started, Activity caller, int requestCode) {
        // Separately built activities are not linked, so the finished screen's result code and
        // data are passed to the caller by hand, with an intent naming the started class.
        Intent request = new Intent(caller, started.getClass());
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        TestApp.idle(500);
    }

    /** The switch-company page, opened from the main screen's slide menu. */
    private static Activity switcher() {
        MainActivity main = TestApp.mainScreen("13800000001", "secret1");
        MainActivityTest.openSlideMenu(main);
        main.findViewById(R.id.ll_slide_switch).performClick();
        // The slide menu's switch row opens a GenericFragmnetActivity page.
        return next(main, GenericFragmnetActivity.class);
    }

    /** The company settings, opened by the settings icon of the switch-company page. */
    private static CompanySettingActivity companySettings() {
        Activity switcher = switcher();
        // The settings icon is found by its tag "action_bar_right_view" under the decor view.
        switcher.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        return next(switcher, CompanySettingActivity.class);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // Builds the row with the adapter and passes the position as both position and id, as a
        // tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void createCompanyWithIndustryScaleAndMemberInvitedByMobile() {
        CompanySettingActivity settings = companySettings();
        TestApp.find(settings.getWindow().getDecorView(), settings.getString(R.string.company_setting_action_bar_menu_create)).performClick();
        CreateCompanyActivity create = next(settings, CreateCompanyActivity.class);
        ((EditText) create.findViewById(R.id.company_name)).setText("Acme");

        create.findViewById(R.id.industry_layout).performClick();
        TestApp.idle(1500);
        // Confirms the industry popup as shown, keeping its default choice.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();

        create.findViewById(R.id.scale_layout).performClick();
        SelectCompanyScaleActivity scale = next(create, SelectCompanyScaleActivity.class);
        // Picks the scale at position 1, the second entry.
        clickItem((ListView) scale.findViewById(R.id.scale_list), 1);
        back(scale, create, 101);

        // Position 0 of the member grid opens the invite screen.
        clickItem((AdapterView<?>) create.findViewById(R.id.member_grid_view), 0);
        InvitingMembersActivity members = next(create, InvitingMembersActivity.class);
        members.findViewById(R.id.inviting_by_mobile).performClick();
        InvitingByMobileNumActivity byMobile = next(members, InvitingByMobileNumActivity.class);
        ((EditText) byMobile.findViewById(R.id.name)).setText("Bob");
        ((EditText) byMobile.findViewById(R.id.mobile)).setText("13800000002");
        byMobile.findViewById(R.id.submit).performClick();
        // Sends the invited contact back to the members screen. Confirming there sends the member
        // list back to the create screen.
        back(byMobile, members, 101);
        members.findViewById(R.id.confirm).performClick();
        back(members, create, 102);

        create.findViewById(R.id.create_company).performClick();
        TestApp.idle(3000);
        assertTrue(create.isFinishing());
        // The new company must come first in the creator's list and must become the current user's
        // company.
        assertEquals("Acme", server.companyNames("13800000001").get(0));
        assertTrue(server.companyNames("13800000002").contains("Acme"));
        assertEquals("Acme", AccountManager.getCurrentUser().companyName);
    }

    /** The row of the list whose company_name reads name, as the adapter draws it. */
    private static View row(ListView list, String name) {
        // Each row is rebuilt with getView and matched by its company_name text. Rows without that
        // view, such as a footer, are skipped, and no match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = (TextView) row.findViewById(R.id.company_name);
            if (label != null && name.equals(label.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void switchCompanyLogsInAgainInTheNewCompany() {
        // Adds a second company that the user belongs to.
        server.addMember(server.addCompany("Beta"), "13800000001", "Lab", "B1");
        Activity screen = switcher();
        ListView list = (ListView) screen.findViewById(R.id.company_list);
        assertEquals(2, list.getAdapter().getCount()); // Beta and the footer: the current company is not offered
        row(list, "Beta").findViewById(R.id.company_switch).performClick();
        TestApp.idle(3000);
        assertEquals("Beta", AccountManager.getCurrentUser().companyName);
        assertEquals("Beta", server.companyNames("13800000001").get(0));
        // After the switch, the IM client must be logged in again under the user's same accid.
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals(server.accid("13800000001"), NIMClient.getService(AuthService.class).getAccount());
    }

    @Test
    public void membersInvitedFromTheCompanyListJoinItButNotOneAlreadyIn() {
        server.addAccount("13800000003", "secret3", "Cyd");
        long beta = server.addCompany("Beta");
        server.addMember(beta, "13800000001", "Lab", "B1");
        server.addMember(beta, "13800000003", "Lab", "B3");
        CompanySettingActivity screen = companySettings();
        row((ListView) screen.findViewById(R.id.company_list), "Beta").findViewById(R.id.menu).performClick();
        // Opens Beta's row menu and picks the invite action from the popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_inviting).performClick();
        InvitingMembersActivity members = next(screen, InvitingMembersActivity.class);

        members.findViewById(R.id.inviting_by_mobile).performClick();
        InvitingByMobileNumActivity byMobile = next(members, InvitingByMobileNumActivity.class);
        ((EditText) byMobile.findViewById(R.id.name)).setText("Cyd");
        ((EditText) byMobile.findViewById(R.id.mobile)).setText("13800000003");
        byMobile.findViewById(R.id.submit).performClick();
        TestApp.idle(1500);
        // The first number already belongs to Beta, so a toast refuses it and the screen stays
        // open for a second try.
        assertEquals(byMobile.getString(R.string.inviting_by_mobile_already_in_company), ShadowToast.getTextOfLatestToast());
        ((EditText) byMobile.findViewById(R.id.name)).setText("Bob");
        ((EditText) byMobile.findViewById(R.id.mobile)).setText("13800000002");
        byMobile.findViewById(R.id.submit).performClick();
        TestApp.idle(1500);
        back(byMobile, members, 101);
        members.findViewById(R.id.confirm).performClick();
        TestApp.idle(1500);
        assertTrue(members.isFinishing());
        // The second account ends up in exactly Beta, which shows that only the second invite took
        // effect.
        assertEquals("[Beta]", server.companyNames("13800000002").toString());
    }

    private static void menuAction(CompanySettingActivity screen, String company, int action) {
        row((ListView) screen.findViewById(R.id.company_list), company).findViewById(R.id.menu).performClick();
        // Picks the action from the row's popup and then confirms the latest dialog, so every
        // action used here must ask for confirmation.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(2500);
    }

    @Test
    public void creatorMayDeleteButNotLeaveAndMemberLeaves() {
        long beta = server.addCompany("Beta");
        server.addMember(beta, "13800000001", "Lab", "B1");
        // Making the user Beta's creator is what turns the quit action into a refusal.
        server.setCompanyCreator(beta, "13800000001");
        server.addMember(server.addCompany("Gamma"), "13800000001", "Ops", "G1");
        CompanySettingActivity screen = companySettings();

        menuAction(screen, "Beta", R.id.action_quit);
        // The creator's quit is refused with a toast, and the membership stays.
        assertEquals("创建者不能退出企业", ShadowToast.getTextOfLatestToast());
        assertTrue(server.companyNames("13800000001").contains("Beta"));

        menuAction(screen, "Gamma", R.id.action_quit);
        // Quitting Gamma as a plain member removes only Gamma, and the remaining companies keep
        // their order.
        assertEquals("[Ixvelor, Beta]", server.companyNames("13800000001").toString());

        menuAction(screen, "Beta", R.id.action_delete);
        assertEquals("[Ixvelor]", server.companyNames("13800000001").toString());
        // Deleting Beta leaves only the first company, and the current user falls back to it.
        assertEquals("Ixvelor", AccountManager.getCurrentUser().companyName);
    }
}
