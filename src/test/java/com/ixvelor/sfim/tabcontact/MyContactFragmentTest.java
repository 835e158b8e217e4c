/*
 * Robolectric tests of the contacts tab and the colleague detail screen it opens, run against a
 * ServerStandIn holding accounts, companies and members. setUp seeds the server before each test.
 * Each test then logs in through TestApp.mainScreen, reads the tab's list through names and
 * positionOf, and drives clicks, started intents and dialogs by hand. The static open and screen
 * helpers host any fragment in GenericFragmnetActivity, and the team tests reuse them.
 */
package com.ixvelor.sfim.tabcontact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.standin.ServerStandIn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyContactFragmentTest {

    /**
     * Set afresh in setUp from TestApp.server(); the tests read IM account ids from it.
     */
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.server();
        long company = server.addCompany("Ixvelor");
        // Cyd is seeded before Bob, so the A-to-Z check in the first test shows that the list is
        // sorted rather than kept in insertion order.
        for (String[] u : new String[][]{{"13800000001", "Ada", "Office"}, {"13800000003", "Cyd", "Sales"},
                {"13800000002", "Bob", "Sales"}}) {
            server.addAccount(u[0], "secret1", u[1]);
            // The fourth value is "J" plus the last two digits of the phone number, since
            // substring(9) of an eleven-digit number keeps two characters: 13800000003 gives J03.
            server.addMember(company, u[0], u[2], "J" + u[0].substring(9));
        }
        // Dan belongs to a second company, so the tab of a user in the first company must not list
        // him.
        server.addAccount("13800000009", "secret1", "Dan");
        server.addMember(server.addCompany("Elsewhere"), "13800000009", "Ops", "J9");
    }

    /** Opens a fragment the way the app does: in the generic fragment activity. */
    public static Activity open(Class<? extends android.support.v4.app.Fragment> fragment, android.os.Bundle args) {
        return screen(fragment, args).get();
    }

    /**
     * Returns the controller rather than the activity, so a caller can still drive the lifecycle;
     * open is the shorthand that unwraps it.
     */
    static ActivityController<GenericFragmnetActivity> screen(Class<? extends android.support.v4.app.Fragment> fragment,
                                                              android.os.Bundle args) {
        // A plain set-up activity serves only as the starting context; the intent it fires is read
        // back with TestApp.nextStarted and built as the real screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GenericFragmnetActivity.startFromActivity(host, fragment, args);
        ActivityController<GenericFragmnetActivity> screen =
                Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.nextStarted(host)).setup();
        // Callers get the screen only after this 2000 ms TestApp.idle wait.
        TestApp.idle(2000);
        return screen;
    }

    /**
     * Collects the display names of the adapter's ContactItem2 entries in adapter order. Entries
     * of other types are skipped, and a contact listed twice appears twice, which the second test
     * relies on.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactItem2) {
                names.add(((ContactItem2) item).getContact().getDisplayname());
            }
        }
        return names;
    }

    /**
     * Returns the first adapter position whose ContactItem2 has that display name; a missing name
     * fails the test with an AssertionError naming it.
     */
    private static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactItem2 && name.equals(((ContactItem2) item).getContact().getDisplayname())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void colleaguesListedAtoZAndDetailOffersChatAndCall() {
        MainActivity main = TestApp.mainScreen("13800000001", "secret1");
        ListView list = (ListView) TestApp.tab(main, MainTab.TABCONTACT).findViewById(R.id.lvContacts);
        // Ada does not list herself and Dan of the other company is left out, while Bob comes
        // before Cyd although Cyd was seeded first.
        assertEquals("[Bob, Cyd]", names(list).toString());

        int bob = positionOf(list, "Bob");
        // The row view is built from the adapter only so it can be passed to performItemClick; the
        // position and the id both use the same index.
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob, bob);
        Intent detailIntent = TestApp.nextStarted(main);
        assertEquals(MyContactDetail.class.getName(), TestApp.target(detailIntent));
        // The detail intent is built into its own activity, because Robolectric does not launch
        // started intents by itself.
        MyContactDetail detail = Robolectric.buildActivity(MyContactDetail.class, detailIntent).setup().get();
        TestApp.idle(1500);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.tv_contact_detail_name)).getText().toString());
        assertEquals("Sales", ((TextView) detail.findViewById(R.id.tv_contact_detail_department)).getText().toString());

        detail.findViewById(R.id.ll_contact_detail_phone_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the phone number Bob was seeded with.
        assertEquals("tel:13800000002", dial.getDataString());

        detail.findViewById(R.id.ll_contact_detail_send_msg).performClick();
        Intent chat = TestApp.nextStarted(detail);
        assertEquals(P2PMessageActivity.class.getName(), TestApp.target(chat));
        // The chat is keyed by Bob's IM account id from the server, not by his phone number.
        assertEquals(server.accid("13800000002"), chat.getStringExtra("account"));
    }

    @Test
    public void followedColleagueAlsoListedUnderAttentionAndDeletedOneLeavesTheList() {
        MainActivity main = TestApp.mainScreen("13800000001", "secret1");
        ListView list = (ListView) TestApp.tab(main, MainTab.TABCONTACT).findViewById(R.id.lvContacts);
        int bob = positionOf(list, "Bob");
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob, bob);
        MyContactDetail detail = Robolectric.buildActivity(MyContactDetail.class, TestApp.nextStarted(main)).setup().get();
        TestApp.idle(1500);
        // Bob is followed from the detail screen, and the button label then switches to the
        // cancel_concern wording.
        detail.findViewById(R.id.ll_contact_detail_specail_concern).performClick();
        TestApp.idle(1500);
        assertEquals(detail.getString(R.string.cancel_concern),
                ((TextView) detail.findViewById(R.id.tv_special_concern)).getText().toString());

        int cyd = positionOf(list, "Cyd");
        // The long-click listener is called directly with a null view; the first action of the
        // dialog it opens is the one that removes Cyd, as the final assertion checks.
        list.getOnItemLongClickListener().onItemLongClick(list, null, cyd, cyd);
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_list_view);
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        TestApp.idle(1500);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // back on the tab, the list reloads
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // from the server
        TestApp.idle(1500);
        assertEquals("[Bob, Bob]", names(list).toString()); // under attention and among colleagues
    }
}
