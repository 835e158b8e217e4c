package com.ixvelor.sfim.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.main.model.NewInformationRecentContact;
import com.ixvelor.sfim.notification.activity.NotificationClassifyDetailActivity;
import com.ixvelor.sfim.notification.activity.NotificationReceiveSettingActivity;
import com.ixvelor.sfim.notification.fragment.ApplicationMessageListFragment;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;
import com.ixvelor.standin.InformationStandIn;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private static final String MOBILE = "13800000043";
    private InformationStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser(MOBILE, "secret43", "Lou").information();
        server.addMessageType("hr", "HR notices");
        TestApp.logIn(MOBILE, "secret43");
    }

    private static TextView text(RecyclerView list, int id) {
        return (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void pushedMessageIsFiledUnderItsCategory() {
        PushRoutingTest.push(1401, server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out"), false);

        NotificationClassifyActivity center = Robolectric.buildActivity(NotificationClassifyActivity.class).setup().get();
        TestApp.idle(1000);
        RecyclerView categories = (RecyclerView) center.findViewById(R.id.rv_notification_classify);
        assertEquals(1, categories.getAdapter().getItemCount());
        assertEquals("HR notices", text(categories, R.id.tv_notification_classify_name).getText().toString());
        assertEquals("Payslip:March payslip is out", text(categories, R.id.tv_notification_classify_content).getText().toString());

        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = TestApp.nextStarted(center);
        NotificationClassifyDetailActivity messages = Robolectric.buildActivity(NotificationClassifyDetailActivity.class, detail)
                .setup().get();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.rv_notification_classify_detail);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Payslip", text(list, R.id.tv_notification_classify_detail_title).getText().toString());
    }

    @Test
    public void receivingOfACategoryIsTurnedOff() {
        NotificationClassifyActivity center = Robolectric.buildActivity(NotificationClassifyActivity.class).setup().get();
        center.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        Intent opened = TestApp.nextStarted(center);
        assertEquals(NotificationReceiveSettingActivity.class.getName(), TestApp.target(opened));
        NotificationReceiveSettingActivity settings = Robolectric.buildActivity(NotificationReceiveSettingActivity.class, opened)
                .setup().get();
        TestApp.idle(1000);
        ListView rows = (ListView) settings.findViewById(R.id.lv_classify);
        NotificationClassifyBean hr = (NotificationClassifyBean) rows.getAdapter().getItem(1); // after the team messages
        assertTrue(hr.isReceiveNotice());

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.ib_toggle).performClick();
        TestApp.idle(1000);
        assertFalse(hr.isReceiveNotice());
        assertNull(server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out"));
    }

    @Test
    public void mutedAndPinnedCategoryCountsNothingUnread() {
        JSONObject news = new JSONObject();
        news.put("type", "hr");
        news.put("receiveTime", System.currentTimeMillis());
        server.sendAppMessage(MOBILE, "hr", "Payslip", "March payslip is out");
        PushRoutingTest.push(4001, news, true);
        assertEquals(1, new NewInformationRecentContact(NewInformationDao.findByType("hr")).getUnreadCount());

        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        ApplicationMessageListFragment.launch(host, "hr", "HR notices");
        GenericFragmnetActivity list = Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.nextStarted(host))
                .setup().get();
        list.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
        GenericFragmnetActivity setting = Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.nextStarted(list))
                .setup().get();
        setting.findViewById(R.id.ib_no_disturbing).performClick();
        setting.findViewById(R.id.ib_top).performClick();
        TestApp.idle(500);

        NewInformation hr = NewInformationDao.findByType("hr");
        assertTrue(hr.DND);
        assertTrue(hr.topping);
        assertEquals(0, new NewInformationRecentContact(hr).getUnreadCount());
        assertTrue(new NewInformationRecentContact(hr).isShowRedPoint());
    }

    @Test
    public void tappedLinkMessageOpensItsPage() {
        server.sendLinkMessage(MOBILE, "hr", "Survey", "Rate the canteen", "http://127.0.0.1:18080/survey");
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        ApplicationMessageListFragment.launch(host, "hr", "HR notices");
        GenericFragmnetActivity list = Robolectric.buildActivity(GenericFragmnetActivity.class, TestApp.nextStarted(host))
                .setup().get();
        TestApp.idle(1500);
        ListView cards = (ListView) list.findViewById(R.id.lv_information_list);
        cards.getAdapter().getView(0, null, cards).performClick();
        Intent page = TestApp.nextStarted(list);
        assertEquals(WebViewActivity.class.getName(), TestApp.target(page));
        assertEquals("http://127.0.0.1:18080/survey", page.getStringExtra("URL"));
    }
}
