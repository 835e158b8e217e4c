/*
 * Checks the notification center and the per-category message lists for the "hr" category, shown
 * as "HR notices", which setUp registers for user 13800000043. Messages arrive through
 * PushRoutingTest.push: subtype 1401 carries a message returned by sendAppMessage, and pushNews
 * sends the "hr" news payload with subtype 4001. Screens are then opened from rows of the main
 * screen's Messages tab. center and category rebuild the main screen each time with the same
 * credentials, and text reads views from the first row of a RecyclerView.
 */
package com.ixvelor.sfim.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.notification.activity.NotificationClassifyActivity;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.db.NewInformationDao;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.main.model.NewInformationRecentContact;
import com.ixvelor.sfim.notification.activity.NotificationClassifyDetailActivity;
import com.ixvelor.sfim.notification.activity.NotificationReceiveSettingActivity;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;
import com.ixvelor.standin.InformationStandIn;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private static final String MOBILE = "13800000043";
    private InformationStandIn server;

    @Before
    public void setUp() {
        // Only the information part of the server is kept, since every message in these tests is
        // filed through it.
        server = TestApp.serverWithUser(MOBILE, "secret43", "Lou").information();
        server.addMessageType("hr", "HR notices");
        TestApp.logIn(MOBILE, "secret43");
    }

    private static TextView text(RecyclerView list, int id) {
        // findViewHolderForAdapterPosition returns null when position 0 is not laid out, so this
        // is only used on lists already shown with at least one row.
        return (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** The notification center, opened from the main screen's notifications row. */
    private static NotificationClassifyActivity center() {
        MainActivity main = TestApp.mainScreen(MOBILE, "secret43");
        // The center is built from the intent started by the row labelled with the message_notify
        // string.
        NotificationClassifyActivity center = Robolectric.buildActivity(NotificationClassifyActivity.class,
                TestApp.tapMessagesRow(main, main.getString(R.string.message_notify))).setup().get();
        TestApp.idle(1000);
        return center;
    }

    /** The category's list of messages, opened from its row of the main screen's Messages tab. */
    private static GenericFragmnetActivity category(String name) {
        return Robolectric.buildActivity(GenericFragmnetActivity.class,
                TestApp.tapMessagesRow(TestApp.mainScreen(MOBILE, "secret43"), name)).setup().get();
    }

    @Test
    public void pushedMessageIsFiledUnderItsCategory() {
        PushRoutingTest.push(1401, server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out"), false);

        NotificationClassifyActivity center = center();
        RecyclerView categories = (RecyclerView) center.findViewById(R.id.rv_notification_classify);
        // Only the one category that got a message is listed, and its preview joins the title and
        // the content with a colon.
        assertEquals(1, categories.getAdapter().getItemCount());
        assertEquals("HR notices", text(categories, R.id.tv_notification_classify_name).getText().toString());
        assertEquals("Payslip:March payslip is out", text(categories, R.id.tv_notification_classify_content).getText().toString());

        // The click goes to the item view that contains the "HR notices" text, not to the text
        // view itself.
        categories.findContainingItemView(TestApp.find(categories, "HR notices")).performClick();
        Intent detail = TestApp.nextStarted(center);
        NotificationClassifyDetailActivity messages = Robolectric.buildActivity(NotificationClassifyDetailActivity.class, detail)
                .setup().get();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.rv_notification_classify_detail);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Payslip", text(list, R.id.tv_notification_classify_detail_title).getText().toString());
    }

    @Test
    public void clearedCategoryLeavesTheMessagesTab() {
        PushRoutingTest.push(1401, server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out"), false);
        // Both the message and the hr news are pushed before the main screen is built, so the
        // category row is there on first render.
        pushNews();
        MainActivity main = TestApp.mainScreen(MOBILE, "secret43");
        ListView recent = (ListView) TestApp.tab(main, MainTab.RECENT_CONTACTS);
        assertNotNull(TestApp.find(recent, "HR notices")); // the category's row

        NotificationClassifyDetailActivity messages = TestApp.notificationCategory(main, "HR notices");
        TestApp.find(messages.getWindow().getDecorView(), messages.getString(R.string.clear)).performClick();
        TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), messages.getString(R.string.confirm)).performClick();
        TestApp.idle(1500);
        assertTrue(messages.isFinishing());
        // The same ListView, still on screen, drops the row once the category is cleared, without
        // being rebuilt.
        assertNull(TestApp.find(recent, "HR notices"));

        recent = (ListView) TestApp.tab(TestApp.mainScreen(MOBILE, "secret43"), MainTab.RECENT_CONTACTS); // logged in again
        assertNull(TestApp.find(recent, "HR notices"));
    }

    /** The server tells the app of news in the "hr" category. */
    private static void pushNews() {
        // The news carries only the category type and a receive time, and it is pushed to online
        // users only.
        JSONObject news = new JSONObject();
        news.put("type", "hr");
        news.put("receiveTime", System.currentTimeMillis());
        PushRoutingTest.push(4001, news, true);
    }

    @Test
    public void receivingOfACategoryIsTurnedOff() {
        // the notifications row shows once a message came
        PushRoutingTest.push(1401, server.sendAppMessage(MOBILE, "hr", "Welcome", "Hello"), false);
        NotificationClassifyActivity center = center();
        // The right view of the center's action bar opens the receive settings.
        center.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        Intent opened = TestApp.nextStarted(center);
        assertEquals(NotificationReceiveSettingActivity.class.getName(), TestApp.target(opened));
        NotificationReceiveSettingActivity settings = Robolectric.buildActivity(NotificationReceiveSettingActivity.class, opened)
                .setup().get();
        TestApp.idle(1000);
        ListView rows = (ListView) settings.findViewById(R.id.lv_classify);
        int at = rows.getPositionForView(TestApp.find(rows, "HR notices")); // all rows show
        NotificationClassifyBean hr = (NotificationClassifyBean) rows.getItemAtPosition(at);
        assertTrue(hr.isReceiveNotice());

        // Toggling the row's ib_toggle flips the same bean that was read from the adapter.
        rows.getChildAt(at).findViewById(R.id.ib_toggle).performClick();
        TestApp.idle(1000);
        assertFalse(hr.isReceiveNotice());
        // Once receiving is off, sendAppMessage for "hr" returns null instead of a message.
        assertNull(server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out"));
    }

    @Test
    public void mutedAndPinnedCategoryCountsNothingUnread() {
        server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out");
        pushNews();
        // Before muting, one message followed by one news push counts one unread.
        assertEquals(1, new NewInformationRecentContact(NewInformationDao.findByType("hr")).getUnreadCount());

        GenericFragmnetActivity list = category("HR notices");
        list.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        GenericFragmnetActivity setting = Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.nextStarted(list))
                .setup().get();
        // Do-not-disturb and pin are both switched on in the category's settings screen, which is
        // opened from its list's action bar.
        setting.findViewById(R.id.ib_no_disturbing).performClick();
        setting.findViewById(R.id.ib_top).performClick();
        TestApp.idle(500);
        server.sendAppMessage(MOBILE, "hr", "Payslip", "April payslip is out"); // comes after the list was read
        pushNews();

        NewInformation hr = NewInformationDao.findByType("hr");
        assertTrue(hr.DND);
        assertTrue(hr.topping);
        // With DND set, the category counts zero unread but still shows a red point for the newer
        // message.
        assertEquals(0, new NewInformationRecentContact(hr).getUnreadCount());
        assertTrue(new NewInformationRecentContact(hr).isShowRedPoint());
    }

    @Test
    public void tappedLinkMessageOpensItsPage() {
        server.sendLinkMessage(MOBILE, "hr", "Survey", "Rate the canteen", "http://127.0.0.1:18080/survey");
        pushNews();
        GenericFragmnetActivity list = category("HR notices");
        TestApp.idle(1500);
        ListView cards = (ListView) list.findViewById(R.id.lv_information_list);
        // The first row is built straight from the adapter and clicked, since no layout pass has
        // placed it in the list.
        cards.getAdapter().getView(0, null, cards).performClick();
        Intent page = TestApp.nextStarted(list);
        assertEquals(WebViewActivity.class.getName(), TestApp.target(page));
        // The page opens in WebViewActivity, with the message's link in the URL extra.
        assertEquals("http://127.0.0.1:18080/survey", page.getStringExtra("URL"));
    }
}
