package com.ixvelor.sfim.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.address.activity.AddressEditActivity;
import com.ixvelor.sfim.address.activity.AddressSelectActivity;
import com.ixvelor.sfim.address.activity.MyAddressActivity;
import com.ixvelor.sfim.main.MainActivityTest;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.me.MeProfileTest;
import com.ixvelor.standin.ServerStandIn;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** My addresses: adding one with the area picker, under the account's AES key. */
@RunWith(RobolectricTestRunner.class)
public class MyAddressTest {

    private static final String MOBILE = "13800000062";
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser(MOBILE, "pw62", "Bea");
    }

    private static void rightButton(Activity activity) {
        // The action bar's right view is found by its tag anywhere in the decor, so the same
        // helper serves the list, edit and select screens.
        activity.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
    }

    /** A finger put on the view where it shows, moved up or down by dy in steps and lifted once still (0: a tap). */
    private static void finger(View window, View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dy = -100 there are ten moves, 30 ms apart, to offsets -10, -20, … -100. Integer
        // division keeps each step whole. A dy of 0 sends no moves.
        for (int i = 1; dy != 0 && i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // For a drag, the lift comes at t + 600, 300 ms after the last move at the same spot, so
        // the wheel sees no fling. For a tap it comes at t, right after the down event.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + (dy == 0 ? 0 : 600), MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private AddressEditActivity fillNewAddress(Activity list) {
        rightButton(list);
        // The right button on the list opens the edit screen, which MeProfileTest.next builds from
        // the started intent.
        AddressEditActivity edit = MeProfileTest.next(AddressEditActivity.class);
        ((EditText) edit.findViewById(R.id.address_edit_name)).setText("Bea");
        ((EditText) edit.findViewById(R.id.address_edit_mobile)).setText("13900000062");
        finger(edit.getWindow().getDecorView(), edit.findViewById(R.id.address_edit_area), 0);
        TestApp.idle(100);
        // The area picker is taken as the newest dialog, so no other dialog may open between the
        // tap on the area field and this line.
        Dialog picker = ShadowDialog.getLatestDialog();
        finger(picker.getWindow().getDecorView(), picker.findViewById(R.id.date), -100); // the province wheel up a row
        finger(picker.getWindow().getDecorView(), picker.findViewById(R.id.confirm), 0);
        // Lets the confirm click run and fill the area field before the remaining fields are set.
        TestApp.idle(100);
        ((EditText) edit.findViewById(R.id.address_edit_detail)).setText("1 Main Road");
        ((EditText) edit.findViewById(R.id.address_edit_postcode)).setText("100010");
        return edit;
    }

    @Test
    public void addressAddedFromTheSlideMenuWithTheAreaPickerIsListedAsDefault() {
        MainActivity main = TestApp.mainScreen(MOBILE, "pw62");
        MainActivityTest.openSlideMenu(main);
        main.findViewById(R.id.ll_slide_address).performClick();
        // The address list is built from the intent the slide menu's address row started.
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class, TestApp.nextStarted(main)).setup().get();
        TestApp.idle(1000);
        AddressEditActivity edit = fillNewAddress(list);
        String area = ((TextView) edit.findViewById(R.id.address_edit_area)).getText().toString();
        assertEquals("上海市 上海市 黄浦区", area); // the second province of the area list, with its first city and district
        rightButton(edit);
        TestApp.idle(2000);

        // The edit screen finishes only after the save completes.
        assertTrue(edit.isFinishing());
        List<JSONObject> stored = server.addresses(MOBILE);
        assertEquals(1, stored.size());
        // The first address saved for the account is stored with the default flag set to "1".
        assertEquals("1", stored.get(0).getString("defult"));
        assertEquals(area, stored.get(0).getString("province") + " " + stored.get(0).getString("city") + " "
                + stored.get(0).getString("area"));
        // The list shows the saved row without being reopened, so it must reload after the edit
        // screen closes.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.myaddress_recycle)).getAdapter().getItemCount());
    }

    private static void tap(MyAddressActivity list, int position, int view) {
        RecyclerView rows = list.findViewById(R.id.myaddress_recycle);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // position must be on screen.
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
        TestApp.idle(1500);
    }

    @Test
    public void expiredKeyIsFetchedAgainAndDefaultMovesOnWhenTheDefaultIsDeleted() {
        TestApp.logIn(MOBILE, "pw62");
        // Opened directly from MeProfileTest's host activity instead of through the main screen.
        MyAddressActivity.start(MeProfileTest.host());
        MyAddressActivity list = MeProfileTest.next(MyAddressActivity.class);
        // The key is expired after login but before the first save, so the save must fetch a new
        // key and still succeed.
        server.expireUserKey(MOBILE);
        AddressEditActivity edit = fillNewAddress(list);
        rightButton(edit);
        TestApp.idle(3000);
        assertTrue(edit.isFinishing());
        assertEquals(1, server.addresses(MOBILE).size());

        edit = fillNewAddress(list);
        rightButton(edit);
        TestApp.idle(2000);
        // Tapping the radio of the second row makes the second stored address the default and
        // clears the flag on the first.
        tap(list, 1, R.id.my_address_item_radio);
        assertEquals("1", server.addresses(MOBILE).get(1).getString("defult"));
        assertEquals("0", server.addresses(MOBILE).get(0).getString("defult"));

        // Deleting the current default leaves one address, which the assertions require to become
        // the default.
        tap(list, 1, R.id.my_address_delete);
        List<JSONObject> left = server.addresses(MOBILE);
        assertEquals(1, left.size());
        assertEquals("1", left.get(0).getString("defult"));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.myaddress_recycle)).getAdapter().getItemCount());
    }

    @Test
    public void mysteryPacketPageGetsTheAddressPickedThroughTheExpressPlugin() throws Exception {
        TestApp.logIn(MOBILE, "pw62");
        // The page's web view set up as CordovaActivity.init does, on a plain host (the mystery page's activity
        // cannot lay out its decor here: the build serves the support library's appcompat res to androidx too).
        androidx.appcompat.app.AppCompatActivity host =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).create().get();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(host);
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(host);
        CordovaWebViewImpl web = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(host, config.getPreferences()));
        web.init(cordova, config.getPluginEntries(), config.getPreferences());
        cordova.onCordovaInit(web.getPluginManager());
        Field f = SystemWebViewEngine.class.getDeclaredField("bridge");
        f.setAccessible(true);
        CordovaBridge bridge = (CordovaBridge) f.get(web.getEngine());
        String page = "http://127.0.0.1:18080/mystery/create";
        // what cordova.js does: learn the bridge's secret, poll for answers, then call the plugin
        String secret = bridge.promptOnJsPrompt(page, "", "gap_init:0");
        bridge.promptOnJsPrompt(page, "0", "gap_bridge_mode:" + secret);
        // The arguments are service, action and callback id. The callback id Express1 is what the
        // final poll's answer must contain.
        bridge.promptOnJsPrompt(page, "[]", "gap:[" + secret + ",\"ExpressPlugin\",\"selectAddress\",\"Express1\"]");

        ShadowActivity.IntentForResult pick;
        // Entries with a negative request code are skipped until the plugin's request for a result
        // appears. Its code is needed to route the result back.
        do {
            pick = shadowOf(host).getNextStartedActivityForResult();
        } while (pick.requestCode < 0);
        assertEquals(AddressSelectActivity.class.getName(), TestApp.target(pick.intent));
        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class, pick.intent).setup().get();
        TestApp.idle(1500);
        // The select screen opens its own edit screen. Saving there must make the new address
        // appear in the select list.
        rightButton(fillNewAddress(select));
        TestApp.idle(3000);
        RecyclerView rows = select.findViewById(R.id.myaddress_recycle);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Tapping the row should finish the select screen with RESULT_OK and the chosen address as
        // its result intent.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Hands the result to the plugin through Cordova's activity-result routing, using the
        // request code the plugin started with.
        cordova.onActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The poll returns the messages queued for the page, which must hold the callback id, the
        // detail address and the mobile number entered in fillNewAddress.
        String answer = bridge.promptOnJsPrompt(page, "", "gap_poll:" + secret);
        assertTrue(answer, answer.contains("Express1") && answer.contains("\"detailAddr\":\"1 Main Road\"")
                && answer.contains("\"mobile\":\"13900000062\""));
    }
}
