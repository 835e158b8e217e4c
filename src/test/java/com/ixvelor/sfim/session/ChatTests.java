/*
 * Shared helpers for the chat tests: they seed a logged-in account and a peer on the server from
 * TestApp, put IM messages in front of the app, open chat screens, and read or tap what those
 * screens draw. A test calls loggedInWithPeer or loggedInWithColleague first, because both return
 * the peer's IM account, which the message and open helpers take as the session id. Every helper
 * that clicks then idles the app, so the next helper sees the screen after the click took effect.
 * Lookups by text go through TestApp.find and climb parents to the row or clickable view that
 * matters, while dialog lookups use the latest dialog ShadowDialog recorded.
 */
package com.ixvelor.sfim.session;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.adapter.MainPagerAdapter;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.tabcontact.MyContactFragment;
import com.ixvelor.sfim.tabcontact.MyContactFragmentTest;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the chat tests share: two colleagues, one logged in, and the IM traffic between them. */
final class ChatTests {
    /**
     * These are the login numbers of the logged-in account and its peer; other test classes use
     * them to seed teams and to read the peer's IM account.
     */
    static final String ME = "13800000021";
    static final String PEER = "13800000022";

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private ChatTests() {
    }

    /** Seeds the two colleagues, logs the first in and returns the second's IM account. */
    static String loggedInWithPeer() {
        // serverWithUser seeds the logged-in account; the peer is added as a plain account, and no
        // company membership is added here.
        ServerStandIn server = TestApp.serverWithUser(ME, "pw1", "Ada");
        server.addAccount(PEER, "pw2", "Bo");
        TestApp.logIn(ME, "pw1");
        // Returns the IM account the server assigned to the peer, not its login number; the chat
        // helpers take this value as the session id.
        return server.accid(PEER);
    }

    /** Seeds the two as colleagues of one company, logs the first in and loads the contacts; returns the peer's account. */
    static String loggedInWithColleague() {
        ServerStandIn server = TestApp.server();
        long company = server.addCompany("Ixvelor");
        server.addAccount(ME, "pw1", "Ada");
        server.addAccount(PEER, "pw2", "Bo");
        server.addMember(company, ME, "Office", "J1");
        server.addMember(company, PEER, "Office", "J2");
        TestApp.logIn(ME, "pw1");
        MyContactFragmentTest.open(MyContactFragment.class, null); // the contacts tab loads the colleagues
        return server.accid(PEER);
    }

    /** A text the peer sends to the logged-in account. */
    static IMMessage incomingText(String from, String text) {
        // For P2P the session id is the sender, so the message belongs to the chat with from.
        IMMessage message = MessageBuilder.createTextMessage(from, SessionTypeEnum.P2P, text);
        // Setting from as the sender makes the text read as coming from the peer, not from the
        // logged-in account.
        message.setFromAccount(from);
        // The message is delivered before any chat opens, so a chat built afterwards must load it.
        NIMClient.deliverIncoming(message);
        return message;
    }

    /** Opens a chat screen the way the app does: the session's account in the "account" extra. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, String sessionId) {
        // The session id goes in the "account" extra, the same extra the app's own launches use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("account", sessionId);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Idling 300 ms lets the chat's first loads finish before the caller reads the screen.
        TestApp.idle(300);
        return controller;
    }

    /** Taps the session's row on the main screen's Messages tab and shows the chat it opens. */
    static <T extends Activity> T fromMessagesTab(MainActivity main, Class<T> screen, String sessionId) {
        ViewPager pager = main.findViewById(R.id.pager);
        // Fragment 0 of the main pager is the Messages tab, and its root view is itself the
        // ListView of recent contacts.
        ListView list = (ListView) ((MainPagerAdapter) pager.getAdapter()).getFragment(0).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by contact id; the first match is clicked, and the intent it starts
            // builds the chat screen.
            if (sessionId.equals(((RecentContact) list.getAdapter().getItem(i)).getContactId())) {
                list.performItemClick(null, i, i);
                T chat = Robolectric.buildActivity(screen, TestApp.nextStarted(main)).setup().get();
                TestApp.idle(300);
                return chat;
            }
        }
        // This is reached only when no row has that contact id, for example when nothing for that
        // session has arrived yet.
        throw new AssertionError("no row for " + sessionId);
    }

    /** The messages the chat list shows, oldest first. */
    static List<IMMessage> shown(Activity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.messageListView)).getAdapter();
        List<IMMessage> messages = new ArrayList<IMMessage>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items of other types in the adapter are skipped, so the result holds only messages,
            // in adapter order.
            if (adapter.getItem(i) instanceof MsgListItem) {
                messages.add(((MsgListItem) adapter.getItem(i)).getMessage());
            }
        }
        return messages;
    }

    /**
     * Returns the newest message shown; the chat must show at least one, or get throws
     * IndexOutOfBoundsException.
     */
    static IMMessage last(Activity chat) {
        List<IMMessage> messages = shown(chat);
        return messages.get(messages.size() - 1);
    }

    /** The row of the chat list (a direct child of the list) that shows this text. */
    static View row(Activity chat, String text) {
        // The text must be shown in the list, because the walk starts from the view that holds it.
        View view = TestApp.find(chat.findViewById(R.id.messageListView), text);
        // Climbs parents until the parent is the message list, so a label nested inside a bubble
        // inside a row gives back the row.
        while (view.getParent() != chat.findViewById(R.id.messageListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Long-presses the chat row that shows this text, which opens the message's action menu. */
    static void longPress(Activity chat, String text) {
        // Only the view that holds the text is long-pressed, not its row; a missing text fails
        // with a clear message instead of a NullPointerException.
        View row = TestApp.find(chat.findViewById(R.id.messageListView), text);
        if (row == null) {
            throw new AssertionError("no row shows " + text);
        }
        row.performLongClick();
        TestApp.idle(300);
    }

    /** The task screen the chat started with the message's text as title, completed: the task the server saved. */
    static JSONObject taskFromChat(Activity chat, String text) {
        // The chat must already have started the task screen, for example through a chosen menu
        // entry, before this helper is called.
        Intent create = TestApp.nextStarted(chat);
        assertEquals(TaskCreateActivity.class.getName(), TestApp.target(create));
        TaskCreateActivity task = Robolectric.buildActivity(TaskCreateActivity.class, create).setup().get();
        // The new task's title must already hold the message text before anything is typed.
        assertEquals(text, ((TextView) task.findViewById(R.id.et_mission_title)).getText().toString());
        tap(task.getWindow().getDecorView(), task.getString(R.string.complete));
        // Idling 2000 ms gives the save request time to reach the server before the task is read
        // back.
        TestApp.idle(2000);
        // Reads the first task saved for ME, so the logged-in account must have no other task at
        // this point.
        JSONObject saved = ServerStandIn.start().schedule().tasksOf(ME).get(0);
        assertEquals(text, saved.getString("taskTitle"));
        return saved;
    }

    /** Taps the row with this text in the dialog on screen (the label's clickable parent). */
    static void tapInDialog(String text) {
        // Works on the dialog ShadowDialog saw last, so the dialog must still be the newest one.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the view showing this text under root, or its nearest clickable parent. */
    static void tap(View root, String text) {
        View label = TestApp.find(root, text);
        // Climbs to the nearest clickable ancestor; for example, a label inside a clickable row
        // clicks the row.
        while (!label.isClickable()) {
            label = (View) label.getParent();
        }
        label.performClick();
        TestApp.idle(300);
    }

    /** Types the text into the chat's input and presses send. */
    static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        TestApp.idle(300);
    }

    /** Taps the entry with this label in the chat's "more" panel. */
    static void plus(Activity chat, int label) {
        // The more button opens the panel, whose ViewPager pages are GridViews of entries.
        chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
        TestApp.idle(300);
        ViewGroup pager = chat.findViewById(R.id.viewPager);
        String text = chat.getString(label);
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Each cell is built fresh by getView with no recycled view, then compared by its
                // first non-empty text.
                if (text.equals(textIn(grid.getAdapter().getView(i, null, grid)))) {
                    grid.performItemClick(null, i, i);
                    TestApp.idle(300);
                    return;
                }
            }
        }
        throw new AssertionError("no panel entry " + text);
    }

    private static String textIn(View view) {
        // A depth-first search for the first non-empty text: a TextView passed in directly returns
        // its text even when empty, but empty children are skipped. For example, a cell holding an
        // empty TextView and then one reading "Album" gives "Album".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    static RecentContact recent(String sessionId) {
        // Queries the recent contacts synchronously and returns the first with this id, or null
        // when the session has none yet.
        for (RecentContact contact : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (contact.getContactId().equals(sessionId)) {
                return contact;
            }
        }
        return null;
    }

    /** The entries of the action dialog on screen. */
    static List<String> entries() {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_list_view);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a Pair whose first element is the entry label; String.valueOf turns a
            // null label into "null".
            entries.add(String.valueOf(((Pair<?, ?>) list.getAdapter().getItem(i)).first));
        }
        return entries;
    }

    /** Taps the entry with this text in the action dialog on screen. */
    static void choose(String text) {
        // indexOf picks the first entry with this label; a missing label fails and lists every
        // entry for context.
        int position = entries().indexOf(text);
        if (position < 0) {
            throw new AssertionError("no entry " + text + " in " + entries());
        }
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_list_view);
        // Clicks by position in the latest dialog's list, which is the same list that entries
        // reads.
        list.performItemClick(null, position, position);
        TestApp.idle(300);
    }
}
