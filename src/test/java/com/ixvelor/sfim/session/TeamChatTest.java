/*
 * Robolectric tests for team chat features, checked on the chat screens and on the in-process
 * server. Before each test, the logged-in user and a peer are put in a fresh team with a third
 * member. The team is delivered to the IM client with the peer as owner and registered on the
 * server under the same id. Tests then push messages or custom notifications, work the input bar
 * and its more panel, and check toasts, server records or the intent of the next started screen.
 * Pages left open are closed after each test.
 */
package com.ixvelor.sfim.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.address.activity.MysteryWebViewActivity;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.ReceiptMessageStatusActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.session.model.extension.CustomAttachParser;
import com.ixvelor.sfim.team.model.ATCacheManager;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TeamChatTest {
    /**
     * Static so the count survives JUnit creating a new instance per test; each setUp takes the
     * next number for its team id.
     */
    private static int teams;
    private ServerStandIn server;
    private String ada;
    private String bo;
    private String tid;

    @After
    public void closePages() {
        // Runs after each test so screens opened by one test are closed before the next setUp.
        TestApp.closePages();
    }

    /** Ada, Bo and Cy are in a team, on the IM side and on the app server. */
    @Before
    public void setUp() {
        bo = ChatTests.loggedInWithPeer();
        server = ServerStandIn.start();
        // ada is the current user's IM account id, which team members and mentions use, unlike the
        // login used elsewhere.
        ada = AccountManager.getCurrentUser().accid;
        // Gives team1, team2 and so on, so team state left from an earlier test never shares an id
        // with this one.
        tid = "team" + (++teams);
        // The peer is the team's creator here and its Owner in the member list.
        Team team = new Team(tid, "Ops", TeamTypeEnum.Advanced, bo);
        NIMClient.deliverTeam(team, Arrays.asList(new TeamMember(tid, bo, TeamMemberType.Owner),
                new TeamMember(tid, ada, TeamMemberType.Normal), new TeamMember(tid, "acc-cy", TeamMemberType.Normal)));
        // The server gets the same three members, so server-side checks match the IM team.
        server.chat().addTeam(tid, bo, ada, "acc-cy");
    }

    /** Bo mentions the given account in the team. */
    private void mention(String account, String messageId) {
        CustomNotification mention = new CustomNotification();
        mention.setSessionId(tid);
        mention.setSessionType(SessionTypeEnum.Team);
        mention.setFromAccount(bo);
        // The content lists the single mentioned account and the message id, so the mention check
        // runs on exactly one account.
        mention.setContent("{\"subtype\":500,\"content\":{\"sessionId\":\"" + tid + "\",\"contacts\":[\"" + account
                + "\"],\"messageId\":\"" + messageId + "\"}}");
        NIMClient.deliverCustomNotification(mention);
        // The idle lets the notification be handled before the caller checks the mention cache.
        TestApp.idle(300);
    }

    @Test
    public void aMentionOfMeIsFlaggedUntilIOpenTheTeamChat() {
        mention(ada + "0", "m0"); // a colleague whose account begins with mine
        // An account that only begins with the user's own must not flag the session.
        assertFalse(ATCacheManager.getInstance().existsSession(tid));
        mention(ada, "m1");
        assertTrue(ATCacheManager.getInstance().existsSession(tid));

        ChatTests.open(TeamMessageActivity.class, tid);
        // Opening the team chat clears the flag that the mention set.
        assertFalse(ATCacheManager.getInstance().existsSession(tid));
    }

    @Test
    public void aReceiptMessageGoesThroughTheServerAndAnEmptyOneIsRefused() {
        TeamMessageActivity chat = ChatTests.open(TeamMessageActivity.class, tid).get();
        EditText input = chat.findViewById(R.id.editTextMessage);
        // plus opens the more panel and picks the receipt option, which switches the input to
        // receipt mode.
        ChatTests.plus(chat, R.string.receipt_message);
        // Text made only of spaces counts as empty, so the send is refused with a toast.
        input.append("  ");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        TestApp.idle(500);
        assertEquals(chat.getString(R.string.empty_receipt_message_tip), ShadowToast.getTextOfLatestToast());

        // The input still holds the two spaces, so the sent text is "  sign the plan", and the
        // server content is trimmed before comparing.
        input.append("sign the plan");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        TestApp.idle(1500);
        assertEquals("sign the plan", server.chat().receipts(tid).get(0).content.trim());
        // A successful send clears the input.
        assertEquals("", input.getText().toString());

        // the server hands the receipt to the team as my message; its read status opens from my row
        assertEquals(MsgDirectionEnum.Out, ChatTests.last(chat).getDirect());
        chat.findViewById(R.id.tv_receipt_list).performClick();
        Intent status = TestApp.nextStarted(chat);
        // The status screen is opened with the server's receipt id in the "id" extra.
        assertEquals(server.chat().receipts(tid).get(0).id, status.getStringExtra("id"));
    }

    @Test
    public void aReceivedReceiptIsReportedReadAndItsStatusListsWhoRead() {
        // The receipt is created on the server first, so the message can carry the id the server
        // returned.
        String id = server.chat().addReceipt(tid, bo, "sign please");
        IMMessage receipt = MessageBuilder.createCustomMessage(tid, SessionTypeEnum.Team, new CustomAttachParser()
                .parse("{\"type\":119,\"data\":{\"id\":\"" + id + "\",\"content\":\"sign please\"}}"));
        receipt.setFromAccount(bo);
        NIMClient.deliverIncoming(receipt);
        TeamMessageActivity chat = ChatTests.open(TeamMessageActivity.class, tid).get();
        TestApp.idle(1500);
        // Opening the chat reports the receipt read, so the server's reader list must be exactly
        // the current user.
        assertEquals(Arrays.asList(ada), Arrays.asList(server.chat().receipts(tid).get(0).readers.toArray()));

        chat.findViewById(R.id.tv_receipt_list).performClick();
        Intent status = TestApp.nextStarted(chat);
        ReceiptMessageStatusActivity screen = Robolectric.buildActivity(ReceiptMessageStatusActivity.class, status).setup().get();
        TestApp.idle(1500);
        ViewPager pager = screen.findViewById(R.id.pager_receipt_message_status);
        // The status pager's titles carry the counts: one unread and one read.
        assertEquals(screen.getString(R.string.unread) + "(1)", pager.getAdapter().getPageTitle(0));
        assertEquals(screen.getString(R.string.read) + "(1)", pager.getAdapter().getPageTitle(1));
        assertNotNull(TestApp.find(screen.getWindow().getDecorView(), screen.getString(R.string.unread) + "(1)"));
    }

    @Test
    public void messagesToTheTeamAndToBoWaitUnreadForBoWhoLogsInLater() {
        // Both messages are sent while the peer is not logged in on this device.
        ChatTests.send(ChatTests.open(TeamMessageActivity.class, tid).get(), "Crane booked for Thursday");
        ChatTests.send(ChatTests.open(P2PMessageActivity.class, bo).get(), "See you there");

        // Both accounts join a company, so the peer's main screen shows its tabs and lists the
        // user as a colleague.
        long quayside = server.addCompany("Quayside"); // his main screen shows the tabs, Ada among his colleagues
        server.addMember(quayside, ChatTests.ME, "Office", "J1");
        server.addMember(quayside, ChatTests.PEER, "Office", "J2");
        MainActivity bos = TestApp.mainScreen(ChatTests.PEER, "pw2");
        View messages = TestApp.tab(bos, MainTab.RECENT_CONTACTS);
        // Each row is found by its name; its grandparent view must hold a "1", the unread count.
        for (String row : Arrays.asList("Ops", "Ada")) { // named, its badge counting one unread
            TextView name = TestApp.find(messages, row);
            assertNotNull(row, name);
            assertNotNull(row, TestApp.find((View) name.getParent().getParent(), "1"));
        }
        // fromMessagesTab opens the chat from its row on the messages tab; the last message must
        // arrive as incoming, with the sent text.
        IMMessage inTeam = ChatTests.last(ChatTests.fromMessagesTab(bos, TeamMessageActivity.class, tid));
        assertEquals("Crane booked for Thursday", inTeam.getContent());
        assertEquals(MsgDirectionEnum.In, inTeam.getDirect());
        IMMessage fromAda = ChatTests.last(ChatTests.fromMessagesTab(bos, P2PMessageActivity.class, ada));
        assertEquals("See you there", fromAda.getContent());
        assertEquals(MsgDirectionEnum.In, fromAda.getDirect());
    }

    @Test
    public void aUserTheServerAuthorisesHoldsAnAudioConferenceThatLeavesACallRecord() {
        server.schedule().addVideoAuth(ChatTests.ME, "Board room");
        MainActivity main = TestApp.mainScreen(ChatTests.ME, "pw1"); // its start asks for the authorisation
        IMMessage hello = MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "hello");
        hello.setFromAccount(bo);
        // The incoming message gives the team a row on the messages tab, which fromMessagesTab
        // needs to open the chat.
        NIMClient.deliverIncoming(hello);
        TestApp.idle(300);
        TeamMessageActivity chat = ChatTests.fromMessagesTab(main, TeamMessageActivity.class, tid);
        ChatTests.plus(chat, R.string.input_panel_video_conference);
        ChatTests.tapInDialog(chat.getString(R.string.audio_conference));
        Intent selector = TestApp.nextStarted(chat);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(selector));

        // Only the third member is chosen as a call partner.
        ArrayList<SelectorBean> chosen = new ArrayList<SelectorBean>(Arrays.asList(new SelectorBean("acc-cy")));
        // receiveResult hands the selector's result back to the chat, as the contact screen would
        // when it finishes with RESULT_OK.
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", chosen));
        TestApp.idle(300);
        IMMessage record = ChatTests.last(chat);
        assertEquals(MsgTypeEnum.avchat, record.getMsgType());
        // The chat's last message must be a call record for an audio call.
        assertEquals(AVChatType.AUDIO, ((AVChatAttachment) record.getAttachment()).getType());
    }
    @Test
    public void aMarkedMessageIRecallInATeamChatLeavesTheTeamTimeline() {
        // A second team, separate from the one setUp made, with the peer and the user as members.
        String design = server.addTeam("Design", ChatTests.PEER, ChatTests.ME);
        MainActivity main = TestApp.mainScreen(ChatTests.ME, "pw1");
        // An incoming message gives the new team a row on the messages tab, so fromMessagesTab can
        // open it.
        IMMessage hello = MessageBuilder.createTextMessage(design, SessionTypeEnum.Team, "hello");
        hello.setFromAccount(bo);
        NIMClient.deliverIncoming(hello);
        TestApp.idle(300);
        TeamMessageActivity chat = ChatTests.fromMessagesTab(main, TeamMessageActivity.class, design);
        ChatTests.send(chat, "ship it today");
        ChatTests.longPress(chat, "ship it today");
        ChatTests.choose(chat.getString(R.string.mark));
        // The mark action starts a page hosted by GenericFragmnetActivity, built here from that
        // intent.
        Activity marking = Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.nextStarted(chat)).setup().get();
        ((EditText) marking.findViewById(R.id.et_personal_label)).setText("plan");
        ChatTests.tap(marking.getWindow().getDecorView(), marking.getString(R.string.time_line_save));
        TestApp.idle(1500);
        // Saving the label stores one mark for the team on the server.
        assertEquals(1, server.teamMarks(design).size());

        ChatTests.longPress(chat, "ship it today");
        ChatTests.choose(chat.getString(R.string.recall_has_blank));
        TestApp.idle(1000);
        // Recalling the marked message must leave the team with no marks on the server.
        assertEquals(Collections.emptyList(), server.teamMarks(design));
    }

    @Test
    public void theOwnersAnnouncementNoticeShowsNoTipLineInTheTeamChat() throws Exception {
        // Bo's announcement notice in the team's history; the stand-in's builder makes no notices, so its type is set here
        IMMessage notice = MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, null);
        // msgType is private, so reflection sets it to notification on the text message the
        // builder made.
        Field type = notice.getClass().getDeclaredField("msgType");
        type.setAccessible(true);
        type.set(notice, MsgTypeEnum.notification);
        // The attachment reports a change to the Announcement field only.
        notice.setAttachment(new UpdateTeamAttachment(Collections.<TeamFieldEnum, Object>singletonMap(TeamFieldEnum.Announcement, "Ship on Friday")));
        notice.setFromAccount(bo);
        // The notice is saved into local history with a time one minute back, instead of delivered
        // as incoming, so it loads with the chat.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(notice, false, System.currentTimeMillis() - 60000);
        TeamMessageActivity chat = ChatTests.open(TeamMessageActivity.class, tid).get();
        assertTrue(ChatTests.shown(chat).contains(notice));
        // The notice is among the shown messages, yet its notification text view must be hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.messageListView).findViewById(R.id.textViewNotification).getVisibility());
    }

    /** A mystery packet Bo sent, as it reaches the team chat. */
    private void packetArrives(String groupId) {
        IMMessage packet = MessageBuilder.createCustomMessage(tid, SessionTypeEnum.Team, new CustomAttachParser()
                .parse("{\"type\":107,\"data\":{\"title\":\"For Ops\",\"content\":\"open me\",\"groupid\":\"" + groupId + "\"}}"));
        packet.setFromAccount(bo);
        NIMClient.deliverIncoming(packet);
        TestApp.idle(300);
    }

    @Test
    public void aMysteryPacketIsWrittenAndOpenedOnTheServersPages() {
        TeamMessageActivity chat = ChatTests.open(TeamMessageActivity.class, tid).get();
        ChatTests.plus(chat, R.string.mysterious_packet);
        TestApp.idle(1500);
        Intent write = TestApp.nextStarted(chat);
        assertEquals(MysteryWebViewActivity.class.getName(), TestApp.target(write));
        // The write page's url must contain the create path with a groupid parameter.
        assertTrue(write.getStringExtra("loadurl").contains("/mystic/create?groupid="));

        // addMystery returns the packet's group id, which the packet message and the receive url
        // both carry.
        String groupId = server.chat().addMystery(bo, tid, "1");
        packetArrives(groupId);
        server.expireUserKey(ChatTests.ME); // the server answers 666 once; the app fetches a new key and asks again
        chat.findViewById(R.id.mysterious_packet_view).performClick();
        TestApp.idle(1500);
        // After the retry, the receive page is opened with a url ending in this packet's group id.
        assertTrue(TestApp.nextStarted(chat).getStringExtra("loadurl").endsWith("/mystic/receive?groupid=" + groupId));
    }

    @Test
    public void aPhoneLinkOnTheMysteryPageDialsInsteadOfLoadingInThePage() {
        TeamMessageActivity chat = ChatTests.open(TeamMessageActivity.class, tid).get();
        ChatTests.plus(chat, R.string.mysterious_packet);
        TestApp.idle(1500);
        // cordovaPage builds the mystery page activity from the intent the more panel started.
        Activity page = TestApp.cordovaPage(MysteryWebViewActivity.class, TestApp.nextStarted(chat));
        WebView web = TestApp.first(page.getWindow().getDecorView(), WebView.class);
        // Returning true means the page's client handled the tel: link itself instead of loading
        // it in the web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        // The link must start a dial intent from the page.
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void aPacketForwardedFromAnotherTeamDoesNotOpen() {
        // A team the logged-in user is not in, holding the peer and another account.
        server.chat().addTeam("elsewhere", bo, "acc-dan");
        packetArrives(server.chat().addMystery(bo, "elsewhere", "1"));
        TeamMessageActivity chat = ChatTests.open(TeamMessageActivity.class, tid).get();
        chat.findViewById(R.id.mysterious_packet_view).performClick();
        TestApp.idle(1500);
        // Tapping a packet that came from another team opens no page and shows a toast starting
        // with "no such packet".
        assertEquals(null, TestApp.nextStarted(chat));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("no such packet"));
    }
    /** Picks the meeting's attendees from the team chat's "more" panel; returns the screen it opens. */
    private static Intent meetingWith(TeamMessageActivity chat, ArrayList<SelectorBean> chosen) {
        // The meeting option in the more panel first opens the contact selector.
        ChatTests.plus(chat, R.string.meeting);
        Intent selector = TestApp.nextStarted(chat);
        assertEquals(ContactFrameActivity.class.getName(), TestApp.target(selector));
        // The chosen list goes back to the chat as if the selector finished with RESULT_OK.
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", chosen));
        TestApp.idle(300);
        // Returns the intent of the next started screen, or null when the chat started none.
        return TestApp.nextStarted(chat);
    }

    @Test
    public void aMeetingIsSetUpWithTheChosenMembersOnly() {
        TeamMessageActivity chat = ChatTests.open(TeamMessageActivity.class, tid).get();
        ArrayList<SelectorBean> chosen = new ArrayList<SelectorBean>();
        // With nobody chosen, the chat starts no meeting screen.
        assertEquals(null, meetingWith(chat, chosen));
        SelectorBean member = new SelectorBean(bo);
        // Besides the IM account, the chosen member carries the peer's server user id, which the
        // create screen needs.
        member.setUserId(server.userId(ChatTests.PEER));
        chosen.add(member);
        Intent create = meetingWith(chat, chosen);
        assertEquals(MeetingCreateActivity.class.getName(), TestApp.target(create));
        // The create screen's account_list must hold exactly the chosen member's server user id,
        // as text.
        assertEquals(Arrays.asList(String.valueOf(server.userId(ChatTests.PEER))), create.getStringArrayListExtra("account_list"));
        // Building the create screen from the intent checks that it starts with these extras.
        Robolectric.buildActivity(MeetingCreateActivity.class, create).setup();
    }
}
