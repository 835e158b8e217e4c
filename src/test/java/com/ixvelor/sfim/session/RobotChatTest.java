/*
 * Walks from the Me tab's robot icon through CustomerServicesActivity to RobotActivity, building
 * each screen from the intent the previous one started, then checks the message a quick-reply
 * label sends. The steps must run in this order because each nextStarted call reads the intent the
 * preceding click produced.
 */
package com.ixvelor.sfim.session;

import static org.junit.Assert.assertEquals;


import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.CustomerServicesActivity;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.session.activity.RobotActivity;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The online service's robot chat, reached from the main screen's Me tab. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatTest {

    @Test
    public void tappedLabelSendsItsQuestionToTheRobot() {
        ServerStandIn server = TestApp.serverWithUser("13800000071", "pw71", "Ada");
        // The robot is a second server account, and its accid is the session the label message
        // must be addressed to.
        server.addRobot("13800000079", "Helper");
        MainActivity main = TestApp.mainScreen("13800000071", "pw71");
        TestApp.tab(main, MainTab.MY).findViewById(R.id.ic_robot).performClick();
        CustomerServicesActivity service = Robolectric.buildActivity(CustomerServicesActivity.class,
                TestApp.nextStarted(main)).setup().get();
        TestApp.find(service.getWindow().getDecorView(), service.getString(R.string.services_robot)).performClick();
        TestApp.idle(1500);
        RobotActivity robot = Robolectric.buildActivity(RobotActivity.class, TestApp.nextStarted(service)).setup().get();
        TestApp.idle(500);

        // The label is found by its visible text inside the labels container, and that text
        // becomes the message body.
        TestApp.find(robot.findViewById(R.id.ll_labels), robot.getString(R.string.add_manage_employees)).performClick();
        TestApp.idle(300);
        IMMessage sent = ChatTests.last(robot);
        assertEquals(robot.getString(R.string.add_manage_employees), sent.getContent());
        assertEquals(server.accid("13800000079"), sent.getSessionId());
        assertEquals("input", sent.getRemoteExtension().get("keyword"));
    }
}
