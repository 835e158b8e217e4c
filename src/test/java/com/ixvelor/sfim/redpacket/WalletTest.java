package com.ixvelor.sfim.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.main.fragment.MyFragment;
import com.ixvelor.sfim.me.MeProfileTest;
import com.ixvelor.sfim.redpacket.activity.RedPacketLuckActivity;
import com.ixvelor.sfim.redpacket.activity.RedPacketWebViewActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Wallet and red packets: the wallet page address and the luck list. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static final String MOBILE = "13800000063";
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser(MOBILE, "pw63", "Cai");
        TestApp.logIn(MOBILE, "pw63");
    }

    @Test
    public void walletRowOpensThePacketsPageOfAnUnboundAccount() {
        GenericFragmnetActivity me = MeProfileTest.page(MyFragment.class);
        me.findViewById(R.id.ic_mon).performClick();
        TestApp.idle(2000);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RedPacketWebViewActivity.class.getName(), TestApp.target(web));
        String url = String.valueOf(web.getExtras().get("url"));
        assertTrue(url, url.contains("/wallet/packets?userId=" + server.userId(MOBILE)));
    }

    @Test
    public void luckListLoadsTheNextPageAtTheEnd() {
        for (int i = 0; i < 12; i++) {
            server.addRedPacketGrab("B63", MOBILE, 100 + i);
        }
        RedPacketLuckActivity.start(MeProfileTest.host(), "B63");
        RedPacketLuckActivity luck = MeProfileTest.next(RedPacketLuckActivity.class);
        ListView list = (ListView) ((android.view.ViewGroup) luck.findViewById(android.R.id.content)).getChildAt(0);
        list.setSelection(9);
        TestApp.idle(2000);
        // The first page fills the screen's end, so the list asks for the page after the last grab shown.
        assertEquals(12, list.getAdapter().getCount());
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(11, null, list);
        assertEquals("1.11", ((android.widget.TextView) row.getChildAt(1)).getText().toString());
    }
}
