package com.ixvelor.sfim.information;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.NotificationEntrance;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.activity.ExternalShareActivity;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExternalShareTest {

    /**
     * Set by the helper so the tests can look up the recipient's account id afterwards; it is null
     * until the helper has run.
     */
    private ServerStandIn server;

    /** Max shares the text into the app from another one, picks Nia and sends it; returns the recent contact left. */
    private RecentContact sharedToNia(String text) {
        server = TestApp.server();
        server.addAccount("13800000044", "secret44", "Max");
        server.addAccount("13800000045", "secret45", "Nia");
        long company = server.addCompany("Ixvelor");
        server.addMember(company, "13800000044", "Office", "J044");
        server.addMember(company, "13800000045", "Office", "J045");
        TestApp.logIn("13800000044", "secret44");
        PrefsStore.getInstance().setMainShowing(true);

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClass(RuntimeEnvironment.getApplication(), NotificationEntrance.class);
        // The entrance does not show the share itself: it starts another activity, and that next
        // started intent must target the share screen.
        Intent share = TestApp.nextStarted(Robolectric.buildActivity(NotificationEntrance.class, send).setup().get());
        assertEquals(ExternalShareActivity.class.getName(), TestApp.target(share));
        ExternalShareActivity screen = Robolectric.buildActivity(ExternalShareActivity.class, share).setup().get();
        // Advances 1500 ms so the share screen can start the contact selector before its intent is
        // read below.
        TestApp.idle(1500);

        Intent selector = TestApp.nextStarted(screen);
        ArrayList<SelectorBean> picked = new ArrayList<SelectorBean>();
        SelectorBean nia = new SelectorBean(server.accid("13800000045"));
        nia.setSessionType(SessionTypeEnum.P2P);
        picked.add(nia);
        // The selector's result is faked with a list holding one P2P selection under the
        // "RESULT_DATA_LIST" extra; the screen then shows a confirm dialog, and its send button is
        // clicked.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_LIST", picked));
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        TestApp.idle(500);

        // get(0) takes the first recent contact, which must be the recipient after the send; with
        // no contacts at all it would throw.
        return NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0);
    }

    @Test
    public void sharedTextIsSentToPickedColleague() {
        RecentContact sent = sharedToNia("Lunch at noon");
        assertEquals(server.accid("13800000045"), sent.getContactId());
        assertEquals("Lunch at noon", sent.getContent());
    }

    @Test
    public void sharedLinkRightAfterTextIsSentWithWholeUrl() {
        RecentContact sent = sharedToNia("Read:https://host/a");
        assertEquals(server.accid("13800000045"), sent.getContactId());
        assertEquals("https://host/a", ((InformationAttachment) sent.getAttachment()).getValue().getContentUrl());
    }
}
