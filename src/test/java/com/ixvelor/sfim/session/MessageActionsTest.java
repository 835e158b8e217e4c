/*
 * Robolectric tests that drive the actions on a P2P chat message and check where each one ends up:
 * recall by me or by the peer, merged forward of several chosen messages, collecting into
 * favourites, single forward, publishing to the culture feed, forwarding a selection from the
 * enlarged text, and turning a message into a task. Each test logs in through ChatTests, opens the
 * chat, picks a row by its text, and calls TestApp.idle before asserting so queued work can
 * finish. Results are read from the chat's shown messages, from ChatTests.recent for the target
 * account, or from ServerStandIn's records. forwardTo and forwardToTheFeed both assume the chat
 * has just started its target picker, and the feed that forwardToTheFeed returns must be destroyed
 * by its caller.
 */
package com.ixvelor.sfim.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.ui.listview.PullToRefreshListView;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.dickonline.activity.DickOnlineListActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.multimsg.activity.MergedMsgDisplayActivity;
import com.ixvelor.sfim.session.activity.ChatMessageEnlargeActivity;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.forward.activity.ForwardToFriendActivity;
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;
import com.ixvelor.sfim.session.model.extension.RecallMsgTipAttachment;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * RobolectricTestRunner runs each test on the JVM against shadowed Android classes, so started
 * activities are only recorded, and each test builds and feeds back the next screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    /**
     * Scans every message ChatTests.shown reports for the chat and returns true on the first whose
     * content equals text exactly. An empty list gives false, and because the call is text.equals,
     * a message with null content simply does not match.
     */
    private static boolean shows(Activity chat, String text) {
        for (IMMessage message : ChatTests.shown(chat)) {
            if (text.equals(message.getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myMessageCanBeRecalledForTwoMinutesLeavingATip() {
        // loggedInWithPeer returns the peer's account id; the current user is then the sender in
        // this chat.
        String bo = ChatTests.loggedInWithPeer();
        // My account id is kept now because the test later logs in as the peer and must open the
        // chat from the peer's side.
        String ada = AccountManager.getCurrentUser().accid;
        // a message I sent three minutes ago, from my history
        IMMessage old = MessageBuilder.createTextMessage(bo, SessionTypeEnum.P2P, "too late");
        // The message is stored with a time 180000 ms (three minutes) in the past, beyond the
        // two-minute window the test name gives, so its menu must not offer recall.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(old, false, System.currentTimeMillis() - 180000);
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        ChatTests.longPress(chat, "too late");
        // entries() lists the options of the long-press dialog, so the recall option's absence is
        // the whole check.
        assertFalse(ChatTests.entries().contains(chat.getString(R.string.recall_has_blank)));
        // Dismissing the dialog matters because the next long press is read through the latest
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // A freshly sent message is timestamped now, inside the window, so the same menu must
        // offer recall this time.
        ChatTests.send(chat, "wrong chat");
        ChatTests.longPress(chat, "wrong chat");
        ChatTests.choose(chat.getString(R.string.recall_has_blank));
        assertFalse(shows(chat, "wrong chat"));
        // The recalled row is gone and a tip attachment has become the last row in its place.
        assertTrue(ChatTests.last(chat).getAttachment() instanceof RecallMsgTipAttachment);
        // Logging in as the peer before they ever open the chat shows that the recall reached them
        // too: their history holds the tip, not the text.
        TestApp.logIn(ChatTests.PEER, "pw2"); // Bo never reads it, and hears of the recall
        P2PMessageActivity bosChat = ChatTests.open(P2PMessageActivity.class, ada).get();
        assertFalse(shows(bosChat, "wrong chat"));
        assertTrue(ChatTests.last(bosChat).getAttachment() instanceof RecallMsgTipAttachment);
    }

    @Test
    public void aMessageThePeerRecallsIsReplacedByATip() {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        IMMessage sent = ChatTests.incomingText(bo, "not for you");
        // The wait lets the incoming message reach the list before it is asserted present.
        TestApp.idle(300);
        assertTrue(shows(chat, "not for you"));
        // The revoke is delivered for the exact message object that incomingText returned.
        NIMClient.deliverRevoke(sent);
        // A longer wait than for an incoming text, so the revoke is handled and the tip is added
        // before the checks.
        TestApp.idle(500);
        assertFalse(shows(chat, "not for you"));
        assertTrue(ChatTests.last(chat).getAttachment() instanceof RecallMsgTipAttachment);
    }

    /** Answers the contact selector the chat opened with one P2P target, then confirms the forward. */
    private static void forwardTo(Activity chat, String account) {
        // The chat must have just started the contact selector; the assertion fails if any other
        // screen was started last.
        Intent selector = TestApp.nextStarted(chat);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(selector));
        // One P2P target is returned under the "RESULT_DATA_LIST" extra as a list, the shape the
        // selector result is read in.
        SelectorBean target = new SelectorBean(account);
        target.setSessionType(SessionTypeEnum.P2P);
        ArrayList<SelectorBean> targets = new ArrayList<SelectorBean>();
        targets.add(target);
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", targets));
        TestApp.idle(300);
        // The confirm dialog exists only after the result has been handled, so the click must
        // follow the idle.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(300);
    }

    @Test
    public void chosenMessagesAreForwardedMergedAndOpenAsAList() {
        String bo = ChatTests.loggedInWithPeer();
        // The 100 ms pause keeps the two incoming texts apart in time, so their order is fixed for
        // the merged list, whose last entry must be "second point".
        ChatTests.incomingText(bo, "first point");
        TestApp.idle(100);
        ChatTests.incomingText(bo, "second point");
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        ChatTests.longPress(chat, "first point");
        // Choosing multi-select from the long-press menu counts the pressed message as chosen;
        // ticking the second row's box below makes the two messages the merged list must hold.
        ChatTests.choose(chat.getString(R.string.multi_choose));
        ((android.widget.CheckBox) ((android.view.View) ChatTests.row(chat, "second point"))
                .findViewById(R.id.multi_choose_icon)).setChecked(true);
        // The multi-forward button opens a dialog whose merge option is tapped next.
        chat.findViewById(R.id.multiTrans).performClick();
        TestApp.idle(300);
        ChatTests.tapInDialog(chat.getString(R.string.merge_forward));
        forwardTo(chat, "acc-dan");
        // The recent entry for the target holds one merged attachment rather than two separate
        // texts.
        assertTrue(ChatTests.recent("acc-dan").getAttachment() instanceof MergedMsgAttarchment);

        P2PMessageActivity toDan = ChatTests.open(P2PMessageActivity.class, "acc-dan").get();
        // Tapping the merged message starts its display screen, which the test builds from that
        // very intent.
        toDan.findViewById(R.id.merge_msg_view).performClick();
        Intent display = TestApp.nextStarted(toDan);
        MergedMsgDisplayActivity merged = Robolectric.buildActivity(MergedMsgDisplayActivity.class, display).setup().get();
        TestApp.idle(300);
        assertEquals(2, ChatTests.shown(merged).size());
        assertEquals("second point", ChatTests.last(merged).getContent());
    }

    @Test
    public void aCollectedMessageIsInMyFavourites() {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        ChatTests.incomingText(bo, "keep this address");
        TestApp.idle(300);
        ChatTests.longPress(chat, "keep this address");
        ChatTests.choose(chat.getString(R.string.collect_has_blank));
        // Collecting is sent on to ServerStandIn, so the longer wait lets that request finish
        // before the favourites are read.
        TestApp.idle(1500);
        // The first favourite of my account must carry the text in its params; with no favourite
        // at all, get(0) throws and the test fails.
        assertTrue(String.valueOf(ServerStandIn.start().favorites(ChatTests.ME).get(0).get("params")).contains("keep this address"));
    }

    @Test
    public void aMessageIsForwardedToTheChosenChat() {
        String bo = ChatTests.loggedInWithPeer();
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        ChatTests.incomingText(bo, "pass it on");
        TestApp.idle(300);
        ChatTests.longPress(chat, "pass it on");
        ChatTests.choose(chat.getString(R.string.forward_has_blank));
        // This forward goes through the contact selector because the chat was opened directly, not
        // from the Messages tab.
        forwardTo(chat, "acc-cy");
        assertEquals("pass it on", ChatTests.recent("acc-cy").getContent());
    }

    /**
     * The culture feed's admin forwards the peer's text from the chat the Messages tab opens to the feed, which publishes
     * it; returns the feed that opens then (destroy it after: it leaves the event bus).
     */
    public static ActivityController<DickOnlineListActivity> forwardToTheFeed(String admin, String password, String peer,
            String text) {
        // Logs the admin in and shows the main screen, so the chat is reached through the Messages
        // tab below; from there the forward option starts ForwardToFriendActivity rather than the
        // contact selector.
        MainActivity main = TestApp.mainScreen(admin, password);
        // Looks up the peer's account id from their login on ServerStandIn.
        String bo = ServerStandIn.start().accid(peer);
        ChatTests.incomingText(bo, text);
        TestApp.idle(300);
        P2PMessageActivity chat = ChatTests.fromMessagesTab(main, P2PMessageActivity.class, bo);
        ChatTests.longPress(chat, text);
        ChatTests.choose(chat.getString(R.string.forward_has_blank));
        Intent pick = TestApp.nextStarted(chat);
        assertEquals(ForwardToFriendActivity.class.getName(), TestApp.target(pick));
        ForwardToFriendActivity friends = Robolectric.buildActivity(ForwardToFriendActivity.class, pick).setup().get();
        // Each row is built through the adapter and clicked when it contains the feed's label;
        // every matching row is clicked, and with no match nothing is chosen.
        ListView rows = ((PullToRefreshListView) friends.findViewById(R.id.lvContacts)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (TestApp.find(row, friends.getString(R.string.dick_online)) != null) {
                rows.performItemClick(row, i, i);
            }
        }
        // The picker's own result code and intent are handed back to the chat, as Android would on
        // return.
        shadowOf(chat).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        TestApp.idle(300);
        // The positive button of the confirm dialog sends the forward; the wait lets the feed
        // publish it.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        TestApp.idle(1500);

        // The chat starts the feed after forwarding; it is set up and given time to load the
        // published post.
        ActivityController<DickOnlineListActivity> feed =
                Robolectric.buildActivity(DickOnlineListActivity.class, TestApp.nextStarted(chat)).setup();
        TestApp.idle(1500);
        return feed;
    }

    @Test
    public void theFeedAdminPublishesAMessageToTheCultureFeedByForwardingIt() {
        ServerStandIn server = TestApp.server();
        // The admin, the peer and a company with the admin as member are set up before any screen
        // opens, since the forward runs through the admin's login.
        server.addAdmin("13800000001", "pw0", "Admin");
        server.addAccount(ChatTests.PEER, "pw2", "Bo");
        server.addMember(server.addCompany("Culture"), "13800000001", "Office", "J0");
        ActivityController<DickOnlineListActivity> feed = forwardToTheFeed("13800000001", "pw0", ChatTests.PEER, "week 3 reading");
        ListView posts = feed.get().findViewById(R.id.dickonline_listview);
        // The row read is at adapter position 1, which the test treats as the newest post.
        View first = posts.getAdapter().getView(1, null, posts);
        // The feed is destroyed before the assertion, so it leaves the event bus even if the check
        // fails.
        feed.pause().stop().destroy(); // the feed leaves the event bus
        assertEquals("week 3 reading", ((TextView) first.findViewById(R.id.dickonline_item_description)).getText().toString());
    }

    @Test
    public void aDoubleTappedTextIsEnlargedAndASelectionForwarded() {
        String bo = ChatTests.loggedInWithPeer();
        ChatTests.incomingText(bo, "meet at the north gate");
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        // One tap on the text starts nothing; only the second tap, a double tap, opens the
        // enlarged view.
        ChatTests.tap(chat.findViewById(R.id.messageListView), "meet at the north gate");
        assertEquals(null, TestApp.nextStarted(chat));
        ChatTests.tap(chat.findViewById(R.id.messageListView), "meet at the north gate");
        Intent enlarge = TestApp.nextStarted(chat);
        assertEquals(ChatMessageEnlargeActivity.class.getName(), TestApp.target(enlarge));

        ChatMessageEnlargeActivity big = Robolectric.buildActivity(ChatMessageEnlargeActivity.class, enlarge).setup().get();
        // A long click on the big text opens a selection bar as a popup window, read through the
        // application's latest one.
        big.findViewById(R.id.tv_big_text).performLongClick();
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu label is trimmed because the bar's entry is matched without the surrounding
        // blank of the string resource.
        ChatTests.tap(bar.getContentView(), chat.getString(R.string.forward_has_blank).trim());
        // Forwarding from the enlarged view leaves it open; the contact selector is started from
        // it, not from the chat.
        assertFalse(big.isFinishing());
        Intent selector = TestApp.nextStarted(big);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(selector));
        SelectorBean cy = new SelectorBean("acc-cy");
        cy.setSessionType(SessionTypeEnum.P2P);
        ArrayList<SelectorBean> targets = new ArrayList<SelectorBean>();
        targets.add(cy);
        // The selector result goes back to the enlarged view, which then shows its own confirm
        // dialog.
        shadowOf(big).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", targets));
        TestApp.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle(300);
        assertEquals("meet at the north gate", ChatTests.recent("acc-cy").getContent());
    }

    @Test
    public void aMessageTurnedIntoATaskIsCreatedWithItsText() {
        String bo = ChatTests.loggedInWithColleague();
        ChatTests.incomingText(bo, "book the hall");
        P2PMessageActivity chat = ChatTests.open(P2PMessageActivity.class, bo).get();
        ChatTests.longPress(chat, "book the hall");
        // Converting needs the colleague login; taskFromChat completes the task form and checks
        // that it was created with the text.
        ChatTests.choose(chat.getString(R.string.convert_task));

        ChatTests.taskFromChat(chat, "book the hall");
    }
}
