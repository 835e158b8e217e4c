/*
 * Tests a micro-app page hosted in WebviewCacheActivity calling the app's native Cordova plugins
 * through the prompt bridge, with no JavaScript running. setUp publishes two services on the
 * server, one with the native title bar and one without, logs in and opens the first. open
 * launches a service by its code, reads the page's private web view and bridge fields by
 * reflection, and sends gap_init to get the bridge secret. exec then builds each cordova.exec call
 * as the page would send it, and the tests check the answer strings, toasts, dialogs and alarms
 * that result.
 */
package com.solrodor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.WebviewCacheActivity;
import com.ixvelor.sfim.main.manager.CarouselStore;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.standin.ServerStandIn;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A micro-app page, opened from the services tab in its offline package activity, calls the native plugins
 * res/xml/config.xml registers, through Cordova's prompt bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaBridgeTest {

    /**
     * Both services point at this URL, and it is passed as the origin with every prompt.
     */
    private static final String PAGE = "file:///android_asset/webcache/pkg/index.html";

    private ServerStandIn server;
    private WebviewCacheActivity page;
    private CordovaWebView webView;
    private CordovaBridge bridge;
    /**
     * Returned by gap_init; every later exec or poll must carry it.
     */
    private int secret;
    /**
     * Counts exec calls so each gets its own callback id, such as ExpressPlugin1 for the first
     * call.
     */
    private int calls;

    @After
    public void closePages() {
        TestApp.closePages();
    }

    @Before
    public void setUp() throws Exception {
        server = TestApp.serverWithUser("13800000052", "secret52", "Finn");
        server.services().addService("pkg", "离线应用", "1", PAGE, true).put("titleBar", "1"); // with the native title bar
        server.services().addService("note", "留言", "1", PAGE, true); // without it
        TestApp.logIn("13800000052", "secret52");
        // Refreshes the service list and idles so the refresh completes before open looks up a
        // code.
        CarouselStore.refresh(true);
        TestApp.idle(1000);
        open("pkg");
    }

    /** Opens the service's page from the services tab and switches its bridge on, as cordova.js does. */
    private void open(String code) throws Exception {
        // A bare activity acts as the launcher; the intent it starts is then handed to
        // cordovaPage.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceUtils.openServiceByCode(from, code);
        page = TestApp.cordovaPage(WebviewCacheActivity.class, TestApp.nextStarted(from));
        // Cordova keeps the web view and its bridge in private fields, so they are read by
        // reflection to call promptOnJsPrompt directly.
        Field view = CordovaActivity.class.getDeclaredField("appView");
        view.setAccessible(true);
        webView = (CordovaWebView) view.get(page);
        Field f = SystemWebViewEngine.class.getDeclaredField("bridge");
        f.setAccessible(true);
        bridge = (CordovaBridge) f.get(webView.getEngine());
        // what cordova.js does first: switch the bridge on and learn its secret
        secret = Integer.parseInt(bridge.promptOnJsPrompt(PAGE, "", "gap_init:0"));
    }

    /** cordova.exec(success, fail, service, action, args) as the page's prompt bridge sends it; returns the answer. */
    private String exec(String service, String action, JSONArray args) {
        // With secret 5, the first getUserId call sends "gap:" followed by
        // [5,"ExpressPlugin","getUserId","ExpressPlugin1"], and the args array goes in the
        // prompt's default value.
        String call = new JSONArray().put(secret).put(service).put(action).put(service + (++calls)).toString();
        return bridge.promptOnJsPrompt(PAGE, args.toString(), "gap:" + call);
    }

    @Test
    public void configRegistersThePluginsAndAPageGetsTheirAnswers() {
        List<String> services = new ArrayList<>();
        // The anonymous subclass parses config.xml in its initializer; each entry's class must be
        // the class of the plugin that the web view's plugin manager loaded.
        for (PluginEntry entry : new ConfigXmlParser() {{ parse(webView.getContext()); }}.getPluginEntries()) {
            services.add(entry.service);
            assertEquals(entry.pluginClass, webView.getPluginManager().getPlugin(entry.service).getClass().getName());
        }
        assertTrue(services.containsAll(Arrays.asList("ExpressPlugin", "AudioPlayer", "SpeechRecorder", "MediaOption",
                "StartMedia", "InputPlugin", "ContactManager", "LocalStorage", "Internationalization")));

        String userId = String.valueOf(server.userId("13800000052"));
        // A string answer ends in a space, s and the value, so getUserId must end with " s"
        // followed by the server's user id.
        assertTrue(exec("ExpressPlugin", "getUserId", new JSONArray()).endsWith(" s" + userId));
        // save followed by get checks the round trip of a stored value.
        exec("LocalStorage", "save", new JSONArray().put("budget").put("42"));
        assertTrue(exec("LocalStorage", "get", new JSONArray().put("budget")).endsWith(" s42"));
        assertTrue(exec("ExpressPlugin", "getServiceList", new JSONArray()).contains("\"syskey\":\"pkg\""));
        exec("ExpressPlugin", "showToast", new JSONArray().put("saved"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // calls that work on the hosting page: its title, and the reply box under the web view
        exec("ExpressPlugin", "setNavigationBarTitle", new JSONArray().put("预算"));
        exec("InputPlugin", "ShowInputBox", new JSONArray().put("reply").put("1"));
        TestApp.idle(300);
        // After idling, the title bar shows the title set through the plugin, and the reply box's
        // text field exists.
        assertEquals("预算", ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString());
        assertNotNull(page.findViewById(R.id.et_sendmessage));
    }

    @Test
    public void aFaceTappedInTheReplyBoxIsAddedToTheText() throws Exception {
        // Reopening replaces page, the web view and the bridge with those of the note service.
        open("note"); // the reply box shows on a page without the title bar
        exec("InputPlugin", "ShowInputBox", new JSONArray().put("reply").put("1"));
        TestApp.idle(300);
        View box = page.findViewById(R.id.edittext_layout);
        EditText text = (EditText) box.findViewById(R.id.et_sendmessage);
        text.setText("hi");
        // The cursor sits at the end of the text, so the face is appended after "hi".
        text.setSelection(2);
        box.findViewById(R.id.iv_emoticons_normal).performClick();
        TestApp.idle(300);
        GridView faces = (GridView) page.findViewById(R.id.gridview);
        assertTrue(faces.isShown());
        faces.performItemClick(faces.getChildAt(0), 0, 0); // the first face, ee_1
        // A tapped face goes into the text as its bracketed code.
        assertEquals("hi[face_01]", text.getText().toString());
    }

    @Test
    public void aRecordingThatReachesItsTimeLimitAnswersThePage() {
        exec("SpeechRecorder", "startRecording", new JSONArray());
        TestApp.idle(500);
        // Moving the main looper on by 300 seconds lets the recording reach its time limit.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.SECONDS); // the recorder's limit
        // gap_poll with the secret fetches the messages queued for the page, where the limit
        // notice should be waiting.
        assertTrue(bridge.promptOnJsPrompt(PAGE, "", "gap_poll:" + secret).contains("录音时间达到上限"));
    }

    @Test
    public void aPictureListWithoutPicturesSaysSoWhenCalledOnTheBridgeThread() throws Exception {
        // One argument: a picture list as a JSON string whose large and small image arrays are
        // both empty.
        final String args = new JSONArray().put("{\"name\":\"scan\",\"largeImageUrls\":[],\"smallImageUrls\":[]}").toString();
        Thread javaBridge = new Thread(new Runnable() { // the thread cordova.js's exposed bridge calls in on
            @Override
            public void run() {
                try {
                    bridge.jsExec(secret, "StartMedia", "startEcpPicBroswer", "StartMedia0", args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // jsExec runs off the main thread, and join makes sure the call has returned before idling
        // lets main-thread work show the dialog.
        javaBridge.start();
        javaBridge.join();
        TestApp.idle(300);
        assertEquals(page.getString(R.string.no_doc),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aReminderSetAMonthAheadIsScheduledForThatTime() {
        // The page sends the start as seconds, 30 days from now.
        long start = System.currentTimeMillis() / 1000 + TimeUnit.DAYS.toSeconds(30); // UTC seconds, as the page sends
        exec("ExpressPlugin", "setLocalNotification", new JSONArray().put(7).put("周会").put(start));
        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set for that time in milliseconds, within five seconds.
        assertEquals(start * 1000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs(), 5000);
    }

    @Test
    public void refusedAndUnknownCallsAnswerWithErrors() {
        // answers read "<length> <S|F><keep><status> <callbackId> <value>": status 9 error, 2 class not found, 7 invalid action
        assertTrue(exec("ExpressPlugin", "getCasTicket", new JSONArray().put("http://127.0.0.1:18080/other"))
                .matches("\\d+ F09 \\S+ s暂不支持该url"));
        // An unknown plugin answers status 2, and an unknown action on a known plugin answers
        // status 7.
        assertTrue(exec("NoSuchPlugin", "anything", new JSONArray()).matches("\\d+ F02 .*"));
        assertTrue(exec("ExpressPlugin", "noSuchAction", new JSONArray()).matches("\\d+ F07 .*"));
    }
}
