/*
 * Drives the contact picker's department view under Robolectric. setUp seeds one company with four
 * members split between two departments, logs the first member in and opens the contacts tab. Each
 * test builds every screen by hand from the intent the previous screen started
 * (TestApp.nextStarted), then waits with TestApp.idle. openDepartments enters the departments
 * page, deptList returns the list of the department page now shown, and row finds an entry by its
 * text. The picker is reached from a team-creation flow that returns a list of SelectorBeans, from
 * a direct dispatchSelector call with code 8, and from a task's executor field that returns a
 * single account.
 */
package com.ixvelor.sfim.contactselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.fragment.BaseSelectorFragment;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.dept.fragment.DeptBaseSelectorFragment;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.team.activity.AdvancedTeamCreateActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeptPickerTest {

    /**
     * Kept for the whole test so a test can turn a mobile into its account id with accid.
     */
    private ServerStandIn server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestApp.server();
        long company = server.addCompany("Ixvelor");
        // Each entry is mobile, name and department; the job number is "J" plus the mobile's last
        // two digits, so "13800000003" gets substring(9) "03" and the job number "J03".
        for (String[] u : new String[][]{{"13800000001", "Ada", "Office"}, {"13800000002", "Bob", "Sales"},
                {"13800000003", "Cyd", "Sales"}, {"13800000004", "Dee", "Office"}}) {
            server.addAccount(u[0], "secret1", u[1]);
            server.addMember(company, u[0], u[2], "J" + u[0].substring(9));
        }
        // The logged-in user is the first seeded account, which sits in the Office department.
        main = TestApp.mainScreen("13800000001", "secret1");
        TestApp.tab(main, MainTab.TABCONTACT); // the contacts tab loads the colleagues
    }

    /** The row of the list that shows the text. */
    static View row(ListView list, String text) {
        // Rows are built fresh with getView(i, null, list) rather than taken from the screen, so
        // every adapter position is searched even if it is not laid out, and clicks go to the
        // listeners the adapter binds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestApp.find(row, text) != null) {
                return row;
            }
        }
        // Failing with the text makes an absent entry show up as what was looked for, not as a
        // null pointer later.
        throw new AssertionError(text + " not listed");
    }

    /**
     * Each department opened adds a child fragment under the DeptBaseSelectorFragment, so the last
     * child is the page in view; call this again after every navigation step to get the new page's
     * list.
     */
    private static ListView deptList(ContactFrameActivity picker) {
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeptBaseSelectorFragment) {
                List<Fragment> pages = f.getChildFragmentManager().getFragments();
                // Takes the list of the last child page, which is the department page currently
                // shown.
                return (ListView) pages.get(pages.size() - 1).getView().findViewById(R.id.list_view);
            }
        }
        throw new AssertionError("no department selector");
    }

    /** Opens the picker's departments entry. */
    private static void openDepartments(ContactFrameActivity picker, int listId) {
        // listId names the picker's own list container: plv_selector_contact in the team picker
        // and plv_contact in the task executor picker; both hold an android.R.id.list.
        ListView main = (ListView) picker.findViewById(listId).findViewById(android.R.id.list);
        // Rows are scanned from position 0 until one shows the deptcontact label; its position is
        // then used as both position and id of the click.
        int dept = 0;
        while (TestApp.find(main.getAdapter().getView(dept, null, main), picker.getString(R.string.deptcontact)) == null) {
            dept++;
        }
        main.performItemClick(main.getAdapter().getView(dept, null, main), dept, dept);
        // Gives the department fragment time to load from the server before deptList reads it.
        TestApp.idle(1500);
    }

    /** The Messages tab's plus menu, group chat: the picker of the new team's members. */
    private ContactFrameActivity newTeamPicker() {
        // The plus menu is in the Messages tab's action bar, so that tab has to be shown first.
        TestApp.tab(main, MainTab.RECENT_CONTACTS);
        main.findViewById(R.id.actionbar_head_more).performClick();
        // The plus menu is a PopupWindow, reached through the application's shadow as the most
        // recent popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_pop_chatting).performClick();
        // Robolectric records started intents without launching them, so the team screen and then
        // the picker are each built from the intent their caller started.
        AdvancedTeamCreateActivity create = Robolectric.buildActivity(AdvancedTeamCreateActivity.class,
                TestApp.nextStarted(main)).setup().get();
        ContactFrameActivity picker = Robolectric.buildActivity(ContactFrameActivity.class,
                TestApp.nextStarted(create)).setup().get();
        TestApp.idle(1500);
        return picker;
    }

    @Test
    public void wholeDepartmentAndOneColleagueOfAnotherArePickedForANewTeam() {
        ContactFrameActivity picker = newTeamPicker();
        openDepartments(picker, R.id.plv_selector_contact);

        ListView depts = deptList(picker);
        // Clicking the row's selected_status control selects the department as a whole, here its
        // two members, without opening it.
        row(depts, "Sales").findViewById(R.id.selected_status).performClick(); // the whole department
        TestApp.idle(1500);
        // Clicking the row itself opens the department, which adds a new child page.
        row(depts, "Office").performClick(); // into the department
        TestApp.idle(1500);
        // The list is looked up again because Office is now a separate page.
        ListView office = deptList(picker);
        row(office, "Dee").performClick();
        TestApp.idle(1500);

        picker.findViewById(R.id.btn_selected_confirm).performClick();
        List<String> picked = new ArrayList<>();
        // The expected string fixes both who is returned and the order: the two Sales members
        // picked first, then Dee; Ada, also in Office, was not picked.
        for (SelectorBean bean : (List<SelectorBean>) shadowOf(picker).getResultIntent().getSerializableExtra("RESULT_DATA_LIST")) {
            picked.add(bean.getName());
        }
        assertEquals("[Bob, Cyd, Dee]", picked.toString());
    }

    @Test
    public void aListAskingForTheDepartmentsByCodeEightOpensThem() {
        ContactFrameActivity picker = newTeamPicker();
        // break stops after the first BaseSelectorFragment, so the code is dispatched once, with
        // an empty SelectorBean.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseSelectorFragment) { // the contact list, the one fragment shown yet
                ((BaseSelectorFragment) f).dispatchSelector(new SelectorBean(), 8);
                break;
            }
        }
        TestApp.idle(1500);
        // row throws unless Sales is listed, so this call is the assertion.
        row(deptList(picker), "Sales"); // the picker had crashed on a department selector never made
    }

    @Test
    public void aSinglePickFromADepartmentReturnsAtOnce() {
        // The tab constant is used as spelled in MainTab.
        TestApp.tab(main, MainTab.SCHEULE);
        TestApp.skipStarted(main); // the Schedule tab's create menu: a task, and its executor
        ((View) main.findViewById(R.id.iv_tab_meeting_create).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pop_task).performClick();
        TaskCreateActivity task = Robolectric.buildActivity(TaskCreateActivity.class, TestApp.nextStarted(main)).setup().get();
        // Tapping the executor field starts the single-select picker built next.
        task.findViewById(R.id.layout_task_executor).performClick();
        ContactFrameActivity picker = Robolectric.buildActivity(ContactFrameActivity.class,
                TestApp.nextStarted(task)).setup().get();
        TestApp.idle(1500);
        // The single-select picker keeps its entries under plv_contact, not plv_selector_contact.
        openDepartments(picker, R.id.plv_contact);
        row(deptList(picker), "Sales").performClick();
        TestApp.idle(1500);
        // In single-select mode a member's row finishes the picker at once, with no confirm
        // button.
        row(deptList(picker), "Cyd").performClick();
        TestApp.idle(1500);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        SelectorBean picked = (SelectorBean) shadowOf(picker).getResultIntent().getSerializableExtra("RESULT_ACCOUNT_DATA");
        // The result must be the third seeded account, the one shown as Cyd.
        assertEquals(server.accid("13800000003"), picked.getAccount());
    }
}
