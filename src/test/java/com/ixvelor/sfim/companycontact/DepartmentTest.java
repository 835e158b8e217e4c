/*
 * Drives the department browser end to end under Robolectric. A company with three members in two
 * departments is put on the server and the first member logs in. The test then walks from the
 * contacts tab into the company screen, down into one department, onto a member's card, and back
 * out again. The helpers read list rows by walking their view trees, so the assertions compare
 * what each row actually displays.
 */
package com.ixvelor.sfim.companycontact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.companycontact.activity.CompanyContactActivity;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.tabcontact.MyContactFragment;
import com.ixvelor.sfim.tabcontact.MyContactFragmentTest;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DepartmentTest {

    /**
     * Kept after setUp so the test can look up the account id of a seeded mobile when it checks
     * the card intent.
     */
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.server();
        long company = server.addCompany("Ixvelor");
        // Each triple is a mobile, a display name and a department. The last member field is "J"
        // plus the mobile from index 9, so 13800000002 gives J02.
        for (String[] u : new String[][]{{"13800000001", "Ada", "Office"}, {"13800000002", "Bob", "Sales"},
                {"13800000003", "Cyd", "Sales"}}) {
            server.addAccount(u[0], "secret1", u[1]);
            server.addMember(company, u[0], u[2], "J" + u[0].substring(9));
        }
        // Logging in only after seeding means the company and both departments already exist when
        // the screens first load.
        TestApp.logIn("13800000001", "secret1");
    }

    /** What each row of the list shows: its first text. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with a null convertView, and only its first non-empty
            // text is kept as the row's label.
            rows.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String firstText(View view) {
        // Empty TextViews are skipped so blank views ahead of the label cannot yield an empty
        // string. Null comes back only when no descendant has any text.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            return ((TextView) view).getText().toString();
        }
        // The instanceof test in the loop condition ends the search at once for leaf views that
        // are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Unlike firstText, this matches the exact text anywhere in the tree, not only the first
        // non-empty one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String title(CompanyContactActivity screen) {
        // The title sits in a custom action bar view, so it is read from tv_nav_title rather than
        // from the activity title.
        return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.tv_nav_title)).getText().toString();
    }

    @Test
    public void departmentsOpenFromTheContactsTabDownToAMembersCard() {
        Activity tab = MyContactFragmentTest.open(MyContactFragment.class, null);
        ListView contacts = (ListView) tab.findViewById(R.id.lvContacts);
        int dept = 0;
        // The scan has no upper bound, so the department-contacts entry must be present in the
        // tab's list.
        while (!shows(contacts.getAdapter().getView(dept, null, contacts), tab.getString(R.string.deptcontact))) {
            dept++;
        }
        contacts.performItemClick(contacts.getAdapter().getView(dept, null, contacts), dept, dept);
        // The click only records a started intent. The test checks its target and then builds the
        // activity itself from that intent.
        Intent intent = TestApp.nextStarted(tab);
        assertEquals(CompanyContactActivity.class.getName(), TestApp.target(intent));
        CompanyContactActivity company = Robolectric.buildActivity(CompanyContactActivity.class, intent).setup().get();
        TestApp.idle(1500);
        assertEquals("Ixvelor", title(company));
        ListView list = (ListView) company.findViewById(R.id.list_view);
        // Each department is listed once, in this order, even though Sales has two members.
        assertEquals("[Office, Sales]", rows(list).toString());

        // Position 1 is the Sales row. Opening it replaces the list inside the same activity,
        // which is why the list view is looked up again below.
        list.getAdapter().getView(1, null, list).performClick();
        TestApp.idle(1500);
        assertEquals("Sales", title(company));
        list = (ListView) company.findViewById(R.id.list_view);
        assertEquals("[Bob, Cyd]", rows(list).toString());
        list.getAdapter().getView(1, null, list).performClick();
        Intent card = TestApp.nextStarted(company);
        assertEquals(MyContactDetail.class.getName(), TestApp.target(card));
        // The card must carry the third account's id under the intent_key_accoutId extra.
        assertEquals(server.accid("13800000003"), card.getStringExtra("intent_key_accoutId"));

        company.onBackPressed(); // back walks up to the company, then closes the screen
        TestApp.idle(500);
        assertEquals("Ixvelor", title(company));
        assertEquals("[Office, Sales]", rows((ListView) company.findViewById(R.id.list_view)).toString());
        // A second back at the top level finishes the activity instead of navigating.
        company.onBackPressed();
        assertEquals(true, company.isFinishing());
    }
}
