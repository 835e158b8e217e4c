/*
 * Robolectric tests of the recent-contacts list. A RecentContactsFragment is hosted in a bare
 * FragmentActivity, and its root view is read as a ListView through its adapter. Messages arrive
 * through ChatTests helpers, and row() maps a contact id to its current position, so clicks and
 * assertions follow the contact rather than a fixed index. host and list stay null until
 * showMessagesTab runs.
 */
package com.ixvelor.sfim.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.fragment.RecentContactsFragment;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentContactsTest {

    private FragmentActivity host;
    private ListView list;

    private void showMessagesTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecentContactsFragment tab = new RecentContactsFragment();
        // commitNow attaches the fragment synchronously, so its view exists once the idle below
        // lets the list load.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TestApp.idle(1000);
        // The cast assumes the fragment's root view is the ListView itself.
        list = (ListView) tab.getView();
    }

    private int row(String sessionId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (sessionId.equals(((RecentContact) list.getAdapter().getItem(i)).getContactId())) {
                return i;
            }
        }
        // -1 means the contact has no row, and the delete test asserts exactly this value.
        return -1;
    }

    @Test
    public void incomingMessagesCountAsUnreadAndATapOpensTheChat() {
        String bo = ChatTests.loggedInWithPeer();
        showMessagesTab();
        // The tab is already shown here, so the two messages must update the live list.
        ChatTests.incomingText(bo, "first");
        ChatTests.incomingText(bo, "second");
        TestApp.idle(500);
        RecentContact contact = (RecentContact) list.getAdapter().getItem(row(bo));
        assertEquals(2, contact.getUnreadCount());
        assertEquals("second", contact.getContent());

        list.performItemClick(null, row(bo), row(bo));
        Intent chat = TestApp.nextStarted(host);
        assertEquals(P2PMessageActivity.class.getName(), TestApp.target(chat));
        assertEquals(bo, chat.getStringExtra("account"));
    }

    @Test
    public void stickyRowsComeFirstAndDeletedRowsGo() {
        String bo = ChatTests.loggedInWithPeer();
        ChatTests.incomingText(bo, "older");
        // The idle separates the two messages in time, so acc-other's is newer and sorts above
        // bo's: bo starts at row 1, and only sticking it moves it to row 0.
        TestApp.idle(100);
        ChatTests.incomingText("acc-other", "newer");
        // Shown after the messages, so the list is built from contacts that already exist.
        showMessagesTab();
        assertEquals(1, row(bo));
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(bo), row(bo));
        ChatTests.choose(host.getString(R.string.main_msg_list_sticky_on_top));
        assertEquals(0, row(bo));

        list.getOnItemLongClickListener().onItemLongClick(list, null, row(bo), row(bo));
        ChatTests.choose(host.getString(R.string.delete));
        assertEquals(-1, row(bo));
        assertNull(ChatTests.recent(bo));
    }
}
