/*
 * Feeds custom notifications into the IM client through push and checks where each subtype ends
 * up: system notifications, the message store, preferences, DAOs, or the screen started when a
 * notification is tapped. push wraps a data object as subtype plus data from the "system" account,
 * then idles so that handlers run before the assertions; NotificationCenterTest reuses it. A
 * tapped notification goes through NotificationEntrance, whose target depends on PrefsStore's
 * main-showing flag, so tests set that flag before they build the entrance. setUp registers the
 * "hr" category for user 13800000042 and logs in.
 */
package com.ixvelor.sfim.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.contact.db.AddBuddyApplyRecordDao;
import com.ixvelor.sfim.contact.model.AddBuddyApplyRecordBean;
import com.ixvelor.sfim.database.RecallMessageManager;
import com.ixvelor.sfim.information.activity.InformationMainActivity;
import com.ixvelor.sfim.information.activity.SubscriptionInfoListActivity;
import com.ixvelor.sfim.meeting.Screens;
import com.ixvelor.sfim.xcbean.MeBean;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.activity.NotificationEntrance;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.notice.presenter.NoticePresent;
import com.ixvelor.standin.InformationStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private static final String MOBILE = "13800000042";
    private InformationStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser(MOBILE, "secret42", "Kai").information();
        server.addMessageType("hr", "HR notices");
        TestApp.logIn(MOBILE, "secret42");
    }

    /** The IM server hands the app a custom notification of this subtype. */
    static void push(int subtype, JSONObject data, boolean onlineOnly) {
        // The content is the JSON text {"subtype": subtype, "data": data}, and setContent takes
        // the serialized string.
        JSONObject content = new JSONObject();
        content.put("subtype", subtype);
        content.put("data", data);
        CustomNotification notification = new CustomNotification();
        notification.setSessionId("system");
        notification.setFromAccount("system");
        notification.setContent(content.toJSONString());
        // onlineOnly sets whether the push goes only to online users. Tests compare pushes that
        // differ only in this flag.
        notification.setSendToOnlineUserOnly(onlineOnly);
        NIMClient.deliverCustomNotification(notification);
        // The idle after delivery lets the app handle the push, so callers can assert straight
        // away.
        TestApp.idle(1500);
    }

    /** The server files a message in the "hr" category, tells of news there, then pushes the message itself. */
    private void pushPayslip() {
        // News for "hr" goes out before the message itself, and the message is pushed to everyone.
        JSONObject message = server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out");
        JSONObject news = new JSONObject();
        news.put("type", "hr");
        news.put("receiveTime", System.currentTimeMillis());
        push(4001, news, true);
        push(1401, message, false);
    }

    @Test
    public void categoryRowOfTheMessagesTabOpensItsList() {
        pushPayslip();
        MainActivity main = TestApp.mainScreen(MOBILE, "secret42");
        assertNotNull(TestApp.find(main.findViewById(R.id.pager), "Payslip:March payslip is out")); // the notification entry
        GenericFragmnetActivity list = Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.tapMessagesRow(main, "HR notices"))
                .setup().get();
        TestApp.idle(1500);
        assertEquals("HR notices", ((TextView) list.findViewById(R.id.tv_nav_title)).getText().toString());
        // The category list holds exactly the one pushed message.
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_information_list)).getAdapter().getCount());
    }

    @Test
    public void companyNoticePushIsKeptUnread() {
        JSONObject notice = new JSONObject();
        notice.put("noticeId", "n1");
        notice.put("title", "Fire drill");
        notice.put("content", "Friday 3pm, all floors");
        notice.put("timeStamp", System.currentTimeMillis());
        push(604, notice, true);
        // NoticePresent is built with a null view, and only its unread count is read.
        NoticePresent board = new NoticePresent(RuntimeEnvironment.getApplication(), null);
        assertEquals(1, board.getNoticeUnReadNumb());
        assertEquals("Fire drill", DbManager.getDaoSession().getNoticesDao().loadAll().get(0).getTitle());
    }

    @Test
    public void repeatedOrUntypedPushesAddNothing() {
        JSONObject message = server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out");
        // The same message pushed twice, then a push without a subtype, must leave one system
        // notification and one stored "hr" message.
        push(1401, message, false);
        push(1401, message, false);
        CustomNotification untyped = new CustomNotification();
        untyped.setSessionId("system");
        // The untyped push has no fromAccount, and its content holds only a data object.
        untyped.setContent("{\"data\":{\"title\":\"no subtype\"}}");
        NIMClient.deliverCustomNotification(untyped);
        TestApp.idle(500);

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        assertEquals(1, MessageStore.getInstance(app).getNotificationsByType("hr").size());
    }

    @Test
    public void tappedApplicationMessagePushOpensItsList() {
        // Here the main screen is built before the push arrives.
        MainActivity main = TestApp.mainScreen(MOBILE, "secret42");
        pushPayslip();
        Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Payslip", shown.extras.getString(Notification.EXTRA_TITLE));
        // The shown notification's content intent targets NotificationEntrance. Building the
        // entrance from that saved intent starts the category list.
        Intent opened = TestApp.nextStarted(Robolectric.buildActivity(NotificationEntrance.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get());
        GenericFragmnetActivity list = Robolectric.buildActivity(GenericFragmnetActivity.class, opened).setup().get();
        TestApp.idle(1500);
        assertEquals("HR notices", ((TextView) list.findViewById(R.id.tv_nav_title)).getText().toString());
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_information_list)).getAdapter().getCount());
    }

    @Test
    public void newsForEveryoneOpensTheInformationCenter() {
        String subscription = server.addSubscription("Ixvelor News", "Company news");
        server.follow(MOBILE, subscription);
        server.publishArticle(subscription, "New office opens");
        server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out");
        JSONObject news = new JSONObject();
        news.put("type", "hr");
        news.put("title", "Ixvelor News");
        news.put("remind", "1");
        news.put("receiveTime", System.currentTimeMillis());
        push(4001, news, true); // to those online, with a reminder: a notification
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Ixvelor News", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        push(4001, news, false); // to everyone: the centre opens at once

        // The entrance intent is read from the application's started activities, not from an
        // activity.
        Intent entrance = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(NotificationEntrance.class.getName(), TestApp.target(entrance));
        // Main-showing is set before the entrance is built, so it goes straight to
        // InformationMainActivity.
        PrefsStore.getInstance().setMainShowing(true);
        Intent opened = TestApp.nextStarted(Robolectric.buildActivity(NotificationEntrance.class, entrance).setup().get());
        assertEquals(InformationMainActivity.class.getName(), TestApp.target(opened));
        InformationMainActivity center = Robolectric.buildActivity(InformationMainActivity.class, opened).setup().get();
        View screen = center.getWindow().getDecorView();
        assertTrue(Screens.await(screen, "Ixvelor News"));
        View row = TestApp.find(screen, "Ixvelor News");
        // Climbs from the text view to the direct child of the ListView, so performItemClick gets
        // the row view.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ((ListView) row.getParent()).performItemClick(row, 0, 0);
        Intent articles = TestApp.nextStarted(center);
        assertEquals(SubscriptionInfoListActivity.class.getName(), TestApp.target(articles));
        SubscriptionInfoListActivity list = Robolectric.buildActivity(SubscriptionInfoListActivity.class, articles).setup().get();
        assertTrue(Screens.await(list.getWindow().getDecorView(), "New office opens"));
    }

    @Test
    public void otherSubtypesReachTheirStores() {
        Context app = RuntimeEnvironment.getApplication();
        MeBean me = AccountManager.getCurrentUser();
        JSONObject profile = new JSONObject();
        profile.put("account", me.jobNumber);
        // The data is keyed by the user's jobNumber, and its signature "On leave" must end up as
        // the current user's remark.
        profile.put("imgUrl", "http://127.0.0.1:18080/icon/new.png");
        profile.put("signature", "On leave");
        push(600, profile, true);
        assertEquals("On leave", AccountManager.getCurrentUser().remark);

        JSONObject recall = new JSONObject();
        recall.put("msgid", "msg77");
        push(1301, recall, true);
        // The recalled message id is stored, so RecallMessageManager knows it.
        assertTrue(RecallMessageManager.getInstance(app).exists("msg77"));

        AddBuddyApplyRecordBean apply = new AddBuddyApplyRecordBean();
        apply.userId = 4242L;
        apply.userName = "Ola";
        apply.message = "Hi, I am Ola";
        // The bean is serialized and parsed back into a JSONObject, so the data carries the bean's
        // fields as JSON.
        push(20001, JSONObject.parseObject(JSONObject.toJSONString(apply)), true);
        AddBuddyApplyRecordBean stored = AddBuddyApplyRecordDao.getInstance().getLatestByUserId(4242L);
        assertEquals("Hi, I am Ola", stored.message);
        // The stored apply keeps its message and counts as one unread.
        assertEquals(1, AddBuddyApplyRecordDao.getInstance().getUnreadCount());

        // A plain activity is set up before the 3000 push, which is expected to leave a dialog
        // showing.
        Robolectric.buildActivity(Activity.class).setup();
        JSONObject corp = new JSONObject();
        // userInfo and companyInfo are JSON strings inside the data: the userId matches the
        // current user and both carry company 77.
        corp.put("userInfo", "{\"userId\":" + me.userId + ",\"currentCompanyId\":77}");
        corp.put("companyInfo", "{\"companyId\":77,\"name\":\"Solrodor\"}");
        push(3000, corp, true);
        assertEquals("Solrodor", AppPreferences.getNewCorpInfo(null).name);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappedChatNotificationOpensItsChatNowOrOnceTheMainScreenShows() {
        Context app = RuntimeEnvironment.getApplication();
        // With main showing, the jumpParam in extData, with sessionType 0, opens
        // P2PMessageActivity at once with account "acc-x".
        PrefsStore.getInstance().setMainShowing(true);
        Intent p2p = new Intent(app, NotificationEntrance.class)
                .putExtra("extData", "{\"jumpParam\":{\"sessionId\":\"acc-x\",\"sessionType\":0}}");
        Intent chat = TestApp.nextStarted(Robolectric.buildActivity(NotificationEntrance.class, p2p).setup().get());
        assertEquals(P2PMessageActivity.class.getName(), TestApp.target(chat));
        assertEquals("acc-x", chat.getStringExtra("account"));

        // With main not showing, a NIM team notification starts nothing yet.
        PrefsStore.getInstance().setMainShowing(false);
        ArrayList<IMMessage> one = new ArrayList<IMMessage>();
        one.add(MessageBuilder.createTextMessage("team9", SessionTypeEnum.Team, "hi"));
        Intent team = new Intent(app, NotificationEntrance.class).putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", one);
        assertNull(TestApp.nextStarted(Robolectric.buildActivity(NotificationEntrance.class, team).setup().get()));

        MainActivity main = TestApp.mainScreen(MOBILE, "secret42");
        Intent opened;
        // The main screen may start several activities, so the loop drains them until it meets the
        // team chat or none is left.
        do {
            opened = TestApp.nextStarted(main);
        } while (opened != null && !TeamMessageActivity.class.getName().equals(TestApp.target(opened)));
        assertEquals("team9", opened.getStringExtra("account"));
    }

    @Test
    public void meetingAndDailyTaskPushesAreKept() {
        long now = System.currentTimeMillis();
        JSONObject meeting = new JSONObject();
        meeting.put("syskey", "meeting");
        meeting.put("title", "Budget review");
        meeting.put("content", "Room 3 at 10:00");
        meeting.put("receiveTime", now);
        meeting.put("remind", "1");
        meeting.put("type", "meeting");
        meeting.put("msgid", "mt1");
        push(1101, meeting, false);
        // The meeting push is stored under type "meeting" with its title.
        assertEquals("Budget review", MessageStore.getInstance(RuntimeEnvironment.getApplication())
                .getNotificationsByType("meeting").get(0).getTitle());

        JSONObject daily = new JSONObject();
        daily.put("content", "3 tasks due today");
        daily.put("receiveTime", now);
        // Two daily pushes, the second with a receiveTime 1000 ms older: the content stays the
        // newer one and unread stays "1".
        push(1811, daily, true);
        daily.put("content", "an older count");
        daily.put("receiveTime", now - 1000);
        push(1811, daily, true);
        assertEquals("3 tasks due today", AppPreferences.getTaskDailyContent(null));
        assertEquals("1", AppPreferences.getTaskDailyUnread(null));
    }
}
