/*
 * Checks that an urgent notice held on the server for a user appears as a dialog when the main
 * screen opens, closes when its acknowledge button is tapped, and is not shown again when the main
 * screen starts a second time.
 */
package com.ixvelor.sfim.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UrgentNoticeTest {

    @Test
    public void urgentNoticeShowsUntilAcknowledged() {
        ServerStandIn server = TestApp.serverWithUser("13800000050", "secret50", "Rae");
        server.addUrgentNotice("13800000050", "Storm", "Offices close at 3pm", "http://127.0.0.1:18080/storm");
        MainActivity main = TestApp.mainScreen("13800000050", "secret50");

        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice's message text, not its heading, is what lands in the tv_title view.
        assertEquals("Offices close at 3pm", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        notice.findViewById(R.id.tv_iknow).performClick();
        assertFalse(notice.isShowing());

        // the notice still stands on the server, but the next start does not show it again
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        // The pause lets whatever the second start requests from the server come back before the
        // dialog check.
        TestApp.idle(2000);
        // Identity with the dialog closed above proves that no newer dialog was created on the
        // second start.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }
}
