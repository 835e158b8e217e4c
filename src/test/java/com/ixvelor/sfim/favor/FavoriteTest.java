/*
 * Tests favourites: a logged-in user receives texts from a peer, collects them in the chat, and
 * works with them in MyFavoriteActivity and FavoriteSearchActivity. collectFromChat delivers an
 * incoming message through NIMClient.deliverIncoming, builds the P2P chat, long-presses the
 * message's bubble and picks the collect entry with choose, which also drives the favourites
 * list's own dialogs. Screens under the favourites list are started from MeProfileTest.host and
 * built with MeProfileTest.next. The tests check the server's stored favourites, the detail
 * intent, deleting, sending a favourite into a chat in pick mode, and search, including a new
 * search started while the old one's next page is pending.
 */
package com.ixvelor.sfim.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.main.activity.FavoriteSearchActivity;
import com.ixvelor.sfim.main.activity.MyFavoriteActivity;
import com.ixvelor.sfim.main.activity.TextFavoriteDetailActivity;
import com.ixvelor.sfim.me.MeProfileTest;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites: collected from a chat, listed, opened, deleted and sent back into a chat. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * The user's mobile is also the key for reading its favourites back from the server.
     */
    private static final String MOBILE = "13800000064";
    private static final String PEER = "13800000065";
    private ServerStandIn server;
    /**
     * The peer's account id, used both as the chat's session id and as the sender of incoming
     * messages.
     */
    private String peer;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser(MOBILE, "pw64", "Dee");
        server.addAccount(PEER, "pw65", "Eli");
        peer = server.accid(PEER);
        TestApp.logIn(MOBILE, "pw64");
    }

    /** The peer's text arrives; long-pressing it in the chat and choosing collect stores it. */
    private void collectFromChat(String text) {
        IMMessage message = MessageBuilder.createTextMessage(peer, SessionTypeEnum.P2P, text);
        // Setting the sender to the peer makes the message arrive as one received from them in
        // that session.
        message.setFromAccount(peer);
        NIMClient.deliverIncoming(message);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", peer);
        P2PMessageActivity chat = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
        TestApp.idle(1000);
        ListView messages = chat.findViewById(R.id.messageListView);
        View v = null;
        // Rows are built fresh until the first one containing the text is found.
        for (int i = 0; v == null; i++) {
            v = TestApp.find(messages.getAdapter().getView(i, null, messages), text);
        }
        // Climbs from the text view to the first view that is long-clickable and accepts the long
        // press; that may be a container above the text.
        while (!(v.isLongClickable() && v.performLongClick())) {
            v = (View) v.getParent();
        }
        choose(chat.getString(R.string.collect_has_blank));
        TestApp.idle(1500);
    }

    static void choose(String text) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries of the dialog's list are Pairs whose first element is the label, matched by
            // equals.
            if (text.equals(((Pair<?, ?>) list.getAdapter().getItem(i)).first)) {
                // No row view is passed; the position also serves as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static View row(MyFavoriteActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.favor_listview);
        // findViewHolderForAdapterPosition only returns rows that are laid out, so positions near
        // the top are used.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void textCollectedInChatIsListedOpenedAndDeleted() {
        collectFromChat("Lunch at noon");
        assertEquals(1, server.favorites(MOBILE).size());
        assertEquals("1", server.favorites(MOBILE).get(0).getString("favorType"));

        MyFavoriteActivity.start(MeProfileTest.host());
        MyFavoriteActivity list = MeProfileTest.next(MyFavoriteActivity.class);
        row(list, 0).performClick();
        // Read from the application's shadow, which records activity starts made through any
        // context of the app.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TextFavoriteDetailActivity.class.getName(), TestApp.target(detail));
        assertEquals("Lunch at noon", detail.getStringExtra("content"));

        // A long press opens the list dialog with the delete entry that choose picks.
        row(list, 0).performLongClick();
        choose(list.getString(R.string.del));
        TestApp.idle(2000);
        // The delete has reached the server: its stored favourites are empty.
        assertEquals(0, server.favorites(MOBILE).size());
        assertEquals(list.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritePickedFromAChatIsSentBackToIt() {
        collectFromChat("Budget draft v2");
        SelectorBean target = new SelectorBean();
        target.setAccount(peer);
        target.setSessionType(SessionTypeEnum.P2P);
        // true together with the target SelectorBean opens the list in pick mode for sending into
        // that P2P chat.
        MyFavoriteActivity.start(MeProfileTest.host(), true, target);
        MyFavoriteActivity list = MeProfileTest.next(MyFavoriteActivity.class);
        row(list, 0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        TestApp.idle(2000);

        // The most recent contact is the peer, with the favourite's text as its last message,
        // showing it was sent.
        RecentContact recent = NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0);
        assertEquals(peer, recent.getContactId());
        assertEquals("Budget draft v2", recent.getContent());
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchListsOnlyMatchingFavouritesAndOpensTheText() {
        collectFromChat("Lunch at noon");
        collectFromChat("Budget draft v2");
        MyFavoriteActivity.start(MeProfileTest.host());
        MyFavoriteActivity list = MeProfileTest.next(MyFavoriteActivity.class);
        list.findViewById(R.id.search_layout).performClick();
        FavoriteSearchActivity search = MeProfileTest.next(FavoriteSearchActivity.class);
        EditText box = search.findViewById(R.id.search_box);
        // Enter with an empty box only shows the prompt toast.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(search.getString(R.string.input_search_word), ShadowToast.getTextOfLatestToast());

        box.setText("Budget");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(2000);
        RecyclerView rows = search.findViewById(R.id.favor_listview);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(TestApp.find(first, "Budget draft v2") != null);
        // After the matching row, no other row may show the favourite that does not contain
        // "Budget".
        for (int i = 1; i < rows.getAdapter().getItemCount(); i++) {
            assertNull(TestApp.find(rows.findViewHolderForAdapterPosition(i).itemView, "Lunch at noon"));
        }

        first.performClick();
        TextFavoriteDetailActivity detail = MeProfileTest.next(TextFavoriteDetailActivity.class);
        assertEquals("Budget draft v2", ((TextView) detail.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void newSearchWhileMoreOfTheOldOneIsLoadingListsOnlyTheNewMatches() {
        for (int i = 1; i <= 21; i++) { // one more than a page holds
            collectFromChat("Memo " + i);
        }
        MyFavoriteActivity.start(MeProfileTest.host());
        MeProfileTest.next(MyFavoriteActivity.class).findViewById(R.id.search_layout).performClick();
        FavoriteSearchActivity search = MeProfileTest.next(FavoriteSearchActivity.class);
        EditText box = search.findViewById(R.id.search_box);
        box.setText("Memo");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(2000);
        RecyclerView rows = search.findViewById(R.id.favor_listview);
        rows.scrollBy(0, 100000); // to the end: the second page is asked for
        box.setText("Memo 7"); // and a new search before it came
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(2000);

        // Of "Memo 1" to "Memo 21" only "Memo 7" contains the text "Memo 7", so one match plus the
        // end label gives 2; a late second page of the old search would raise the count.
        assertEquals("the match and the end label", 2, rows.getAdapter().getItemCount());
        assertTrue(TestApp.find(rows.findViewHolderForAdapterPosition(0).itemView, "Memo 7") != null);
    }
}
