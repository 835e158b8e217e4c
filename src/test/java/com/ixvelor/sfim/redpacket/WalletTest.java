/*
 * Checks the wallet and red-packet screens against the server. The wallet row on the Me page opens
 * the packets web page for the user's id, the luck list pages to all twelve grabs, and a packet in
 * a one-to-one chat opens once, then leads to the luck list, or says it has expired. Before each
 * test a user is created and logged in. tapPacket builds and delivers an incoming custom message,
 * opens the chat and taps the packet's bubble.
 */
package com.ixvelor.sfim.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.favor.FavoriteTest;
import com.ixvelor.sfim.main.fragment.MyFragment;
import com.ixvelor.sfim.me.MeProfileTest;
import com.ixvelor.sfim.redpacket.activity.RedPacketLuckActivity;
import com.ixvelor.sfim.redpacket.activity.RedPacketWebViewActivity;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.model.extension.CustomAttachParser;
import com.ixvelor.standin.ServerStandIn;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // The web page is started through the application, so the started intent is read there.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RedPacketWebViewActivity.class.getName(), TestApp.target(web));
        String url = String.valueOf(web.getExtras().get("url"));
        // The url is passed as the message, so a failure shows the address that was actually
        // built.
        assertTrue(url, url.contains("/wallet/packets?userId=" + server.userId(MOBILE)));
    }

    @Test
    public void luckListLoadsTheNextPageAtTheEnd() {
        for (int i = 0; i < 12; i++) {
            // This adds twelve grabs to batch B63, with amounts from 100 to 111.
            server.addRedPacketGrab("B63", MOBILE, 100 + i);
        }
        RedPacketLuckActivity.start(MeProfileTest.host(), "B63");
        RedPacketLuckActivity luck = MeProfileTest.next(RedPacketLuckActivity.class);
        // The luck page's list is the first child of its content view.
        ListView list = (ListView) ((android.view.ViewGroup) luck.findViewById(android.R.id.content)).getChildAt(0);
        list.setSelection(9);
        TestApp.idle(2000);
        // The first page fills the screen's end, so the list asks for the page after the last grab shown.
        assertEquals(12, list.getAdapter().getCount());
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(11, null, list);
        // The twelfth grab holds 111, shown as 1.11: amounts are shown in hundredths.
        assertEquals("1.11", ((android.widget.TextView) row.getChildAt(1)).getText().toString());
    }

    /** The peer's red packet arrives in the one-to-one chat; tapping its bubble asks the server about it. */
    private void tapPacket(String peer, String batchNo, String bless) {
        // batchNo and bless are spliced into the JSON without escaping, so they must hold no quote
        // or backslash. The receiver is the logged-in user's accid.
        IMMessage packet = MessageBuilder.createCustomMessage(peer, SessionTypeEnum.P2P, new CustomAttachParser().parse(
                "{\"type\":105,\"data\":{\"reBatchNo\":\"" + batchNo + "\",\"blessWord\":\"" + bless
                        + "\",\"fromAccount\":\"" + peer + "\",\"toAccount\":\"" + AccountManager.getCurrentUser().accid + "\"}}"));
        // The sender is set to the peer so the message counts as coming from them.
        packet.setFromAccount(peer);
        NIMClient.deliverIncoming(packet);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", peer);
        P2PMessageActivity chat = Robolectric.buildActivity(P2PMessageActivity.class, open).setup().get();
        TestApp.idle(1000);
        ListView messages = chat.findViewById(R.id.messageListView);
        View row = null;
        // Rows are built from position 0 until one shows the blessing. The loop has no other
        // bound, so a packet missing from the list runs past the adapter's end.
        for (int i = 0; row == null || TestApp.find(row, bless) == null; i++) {
            row = messages.getAdapter().getView(i, null, messages);
        }
        row.findViewById(R.id.redpacket_view).performClick();
        TestApp.idle(2000);
    }

    @Test
    public void redPacketInChatIsOpenedOnceAndAnExpiredOneSaysSo() {
        server.addAccount("13800000060", "pw60", "Bo");
        String peer = server.accid("13800000060");
        // RP1 holds 188, which shows as 1.88 in the luck list below.
        server.addRedPacket("RP1", 188L);
        tapPacket(peer, "RP1", "Happy new year");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Happy new year", ((TextView) dialog.findViewById(R.id.get_redpacket_dialog_blessword)).getText().toString());
        dialog.findViewById(R.id.get_redpacket_dialog_open).performClick();
        TestApp.idle(2000);
        RedPacketLuckActivity luck = MeProfileTest.next(RedPacketLuckActivity.class);
        ListView list = (ListView) ((android.view.ViewGroup) luck.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals("1.88", ((TextView) row.getChildAt(1)).getText().toString());

        // Opened already: the bubble leads straight to the luck list.
        tapPacket(peer, "RP1", "Happy new year");
        // A second tap on the opened packet goes straight to the luck list, without the dialog.
        MeProfileTest.next(RedPacketLuckActivity.class);

        // A packet added without an amount is answered as expired.
        server.addRedPacket("RP2");
        tapPacket(peer, "RP2", "Too late");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(luck.getString(R.string.redpacket_expired),
                ((TextView) dialog.findViewById(R.id.get_redpacket_dialog_blessword)).getText().toString());
        // The expired dialog puts its message in the blessing field and hides the open button.
        assertEquals(View.GONE, dialog.findViewById(R.id.get_redpacket_dialog_open).getVisibility());
    }
}
