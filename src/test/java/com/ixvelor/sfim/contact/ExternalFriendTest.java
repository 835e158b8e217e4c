/*
 * Covers friend applications between users of different companies. One user finds another by
 * mobile and applies from the external contact card. On the receiving side, the application is
 * listed, approved and then appears among the external contacts. Each test checks both the screens
 * and the server's record of applications and friendships. The next helper chains screens by
 * taking each started intent and building it as an activity.
 */
package com.ixvelor.sfim.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.contact.fragment.AddBuddyApplyRecordFragment;
import com.ixvelor.sfim.contact.fragment.ExternalBuddyListFragment;
import com.ixvelor.sfim.search.activity.AddFriendActivity;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.tabcontact.MyContactFragmentTest;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExternalFriendTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        // The second account is put in a separate company, which is what makes it external to the
        // logged-in user.
        server = TestApp.serverWithUser("13800000001", "secret1", "Ada");
        server.addAccount("13900000005", "secret5", "Eve");
        server.addMember(server.addCompany("Other"), "13900000005", "Ops", "E5");
        TestApp.logIn("13800000001", "secret1");
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = TestApp.nextStarted(from);
        // Checking the target first makes a wrong navigation fail here with both class names,
        // instead of somewhere later.
        assertEquals(type.getName(), TestApp.target(intent));
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Waiting after setup gives screens that load on create time to show their data before the
        // caller asserts.
        TestApp.idle(1500);
        return screen;
    }

    @Test
    public void searchByMobileThenApplyToBeFriends() {
        // A bare host activity starts the add-friend screen so that nextStarted has an origin to
        // read the intent from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivity(new Intent(host, AddFriendActivity.class));
        AddFriendActivity addFriend = next(host, AddFriendActivity.class);
        addFriend.findViewById(R.id.add_friend_search).performClick();
        Activity search = next(addFriend, GenericFragmnetActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("13900000005");
        // The remote search sends the typed mobile to the server, and the match opens the contact
        // detail.
        search.findViewById(R.id.remote_search).performClick();
        TestApp.idle(1500);

        MyContactDetail detail = next(search, MyContactDetail.class); // another company's user: shown as external
        Activity external = next(detail, GenericFragmnetActivity.class);
        Button action = (Button) external.findViewById(R.id.action_btn);
        // The action button's label shows the card is in the not-yet-friends state.
        assertEquals(external.getString(R.string.external_contact_detail_send_application), action.getText().toString());
        action.performClick();
        Activity apply = next(external, GenericFragmnetActivity.class);
        apply.findViewById(R.id.action_btn).performClick();
        TestApp.idle(1500);
        assertTrue(apply.isFinishing());
        // The server keeps each application as the applicant's name and message. The message here
        // is the default the app composed from the applicant's name and company.
        assertEquals(Arrays.asList("Ada: I am Ada of Ixvelor"), server.friendApplications("13900000005"));
    }

    @Test
    public void newApplyIsListedAndApprovedIntoExternalContacts() {
        // The external account applies through the server directly, so the application reaches the
        // app only through the notification path.
        server.applyFriend("13900000005", "13800000001", "Hello from Eve");
        TestApp.idle(1000); // the IM custom notification arrives
        Activity applies = MyContactFragmentTest.open(AddBuddyApplyRecordFragment.class, null);
        ListView list = (ListView) applies.findViewById(R.id.listview);
        // Exactly one record is expected, so the same application must not be listed twice.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Eve", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        Activity verify = next(applies, GenericFragmnetActivity.class);
        verify.findViewById(R.id.action_btn).performClick();
        TestApp.idle(1500);
        // The approval is checked on the server before the follow-on card screen is consumed.
        assertTrue(server.areFriends("13800000001", "13900000005"));
        next(verify, GenericFragmnetActivity.class); // the new friend's card

        Activity external = MyContactFragmentTest.open(ExternalBuddyListFragment.class, null);
        ListView friends = (ListView) external.findViewById(R.id.contact_list);
        // After approval, the one new friend is the only entry in the external contact list.
        assertEquals(1, friends.getAdapter().getCount());
    }

    @Test
    public void applyToAnOfflineUserReachesItOnItsNextLogin() {
        // Logging in as the other account first means the original user is not connected when the
        // application is sent.
        TestApp.logIn("13900000005", "secret5");
        server.applyFriend("13900000005", "13800000001", "Hello from Eve"); // Ada is offline
        TestApp.idle(1000);
        TestApp.logIn("13800000001", "secret1");
        Activity applies = MyContactFragmentTest.open(AddBuddyApplyRecordFragment.class, null);
        ListView list = (ListView) applies.findViewById(R.id.listview);
        // The pending application must be delivered after the original user logs back in.
        assertEquals(1, list.getAdapter().getCount());
    }
}
