package com.ixvelor.sfim.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
        activity.getWindow().getDecorView().findViewWithTag("action_bar_right_view").performClick();
    }

    private AddressEditActivity fillNewAddress(Activity list) {
        rightButton(list);
        AddressEditActivity edit = MeProfileTest.next(AddressEditActivity.class);
        ((EditText) edit.findViewById(R.id.address_edit_name)).setText("Bea");
        ((EditText) edit.findViewById(R.id.address_edit_mobile)).setText("13900000062");
        View area = edit.findViewById(R.id.address_edit_area); // tapped where it shows, as a finger does
        int[] at = new int[2];
        area.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            edit.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    at[0] + area.getWidth() / 2, at[1] + area.getHeight() / 2, 0));
        }
        TestApp.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ((EditText) edit.findViewById(R.id.address_edit_detail)).setText("1 Main Road");
        ((EditText) edit.findViewById(R.id.address_edit_postcode)).setText("100010");
        return edit;
    }

    @Test
    public void addressAddedFromTheSlideMenuWithTheAreaPickerIsListedAsDefault() {
        MainActivity main = TestApp.mainScreen(MOBILE, "pw62");
        MainActivityTest.openSlideMenu(main);
        main.findViewById(R.id.ll_slide_address).performClick();
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class, TestApp.nextStarted(main)).setup().get();
        TestApp.idle(1000);
        AddressEditActivity edit = fillNewAddress(list);
        String area = ((TextView) edit.findViewById(R.id.address_edit_area)).getText().toString();
        rightButton(edit);
        TestApp.idle(2000);

        assertTrue(edit.isFinishing());
        List<JSONObject> stored = server.addresses(MOBILE);
        assertEquals(1, stored.size());
        assertEquals("1", stored.get(0).getString("defult"));
        assertEquals(area, stored.get(0).getString("province") + " " + stored.get(0).getString("city") + " "
                + stored.get(0).getString("area"));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.myaddress_recycle)).getAdapter().getItemCount());
    }

    private static void tap(MyAddressActivity list, int position, int view) {
        RecyclerView rows = list.findViewById(R.id.myaddress_recycle);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
        TestApp.idle(1500);
    }

    @Test
    public void expiredKeyIsFetchedAgainAndDefaultMovesOnWhenTheDefaultIsDeleted() {
        TestApp.logIn(MOBILE, "pw62");
        MyAddressActivity.start(MeProfileTest.host());
        MyAddressActivity list = MeProfileTest.next(MyAddressActivity.class);
        server.expireUserKey(MOBILE);
        AddressEditActivity edit = fillNewAddress(list);
        rightButton(edit);
        TestApp.idle(3000);
        assertTrue(edit.isFinishing());
        assertEquals(1, server.addresses(MOBILE).size());

        edit = fillNewAddress(list);
        rightButton(edit);
        TestApp.idle(2000);
        tap(list, 1, R.id.my_address_item_radio);
        assertEquals("1", server.addresses(MOBILE).get(1).getString("defult"));
        assertEquals("0", server.addresses(MOBILE).get(0).getString("defult"));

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
        bridge.promptOnJsPrompt(page, "[]", "gap:[" + secret + ",\"ExpressPlugin\",\"selectAddress\",\"Express1\"]");

        ShadowActivity.IntentForResult pick;
        do {
            pick = shadowOf(host).getNextStartedActivityForResult();
        } while (pick.requestCode < 0);
        assertEquals(AddressSelectActivity.class.getName(), TestApp.target(pick.intent));
        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class, pick.intent).setup().get();
        TestApp.idle(1500);
        rightButton(fillNewAddress(select));
        TestApp.idle(3000);
        RecyclerView rows = select.findViewById(R.id.myaddress_recycle);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        cordova.onActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        String answer = bridge.promptOnJsPrompt(page, "", "gap_poll:" + secret);
        assertTrue(answer, answer.contains("Express1") && answer.contains("\"detailAddr\":\"1 Main Road\"")
                && answer.contains("\"mobile\":\"13900000062\""));
    }
}
