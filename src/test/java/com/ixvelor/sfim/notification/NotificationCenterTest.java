package com.ixvelor.sfim.notification;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.notification.activity.NotificationClassifyActivity;
import com.ixvelor.sfim.notification.activity.NotificationClassifyDetailActivity;
import com.ixvelor.standin.InformationStandIn;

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
}
