/*
 * Exercises the app's telemetry against a server double under Robolectric: analytics events
 * reported in batches, log files uploaded piece by piece by a WorkManager job or on an IM request,
 * and traffic statistics reported when the main screen opens. Each test starts from the account
 * that setUp registers and logs in, drives the app, and then reads what the server recorded.
 * later() advances the main looper's clock so that delayed handlers fire without real waiting.
 * Background reports queue behind earlier requests, so the tests poll for a bounded number of
 * rounds instead of assuming that one round is enough.
 */
package com.ixvelor.sfim.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.log.file.LogUploadScheduler;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.session.model.extension.CustomAttachParser;
import com.ixvelor.sfim.utils.PreferenceUtil;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    /**
     * The Robolectric application of the current test. It is the context for preferences, the
     * files dir and WorkManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in setUp. Every test asserts on the events and uploads that this server
     * recorded.
     */
    private ServerStandIn server;

    @Before
    public void setUp() {
        // Registers the account and logs it in before each test, so that the events and uploads
        // carry this user.
        server = TestApp.serverWithUser("13800000054", "secret54", "Hal");
        TestApp.logIn("13800000054", "secret54");
    }

    /** Lets the clock run on by the given time at once (background handlers fire), then waits for their requests. */
    private static void later(Duration by) {
        // idleFor moves the main looper's fake clock forward and runs every message that falls due
        // within that span, in order.
        shadowOf(Looper.getMainLooper()).idleFor(by);
        TestApp.idle(1500);
    }

    /**
     * Returns the "account" property of each gathered event whose event_id matches, in arrival
     * order. An id that was never reported gives an empty list, and one reported twice appears
     * twice, which the singleton-list assertions would catch.
     */
    private List<String> gathered(String eventId) {
        List<String> accounts = new ArrayList<>();
        for (JSONObject event : server.services().gatheredEvents()) {
            if (eventId.equals(event.getString("event_id"))) {
                accounts.add(event.getJSONObject("properties").getString("account"));
            }
        }
        return accounts;
    }

    @Test
    public void analyticsEventsAreBatchedAndReportedToTheGatherServer() {
        String userId = AccountManager.getAccount();
        // init must come before the events, so that they are tagged with this user id, which the
        // assertions compare against later.
        Analytics.getInstance().init(app, userId);
        Analytics.onEvent("wfw_view");
        Analytics.onEventParam("wfw_tap", "type", "crm");
        TestApp.idle(500);
        // Checking after half a second shows that the events are held back rather than posted at
        // once.
        assertTrue(gathered("wfw_view").isEmpty());
        // the batch closes 5 s after the last event and the report worker posts every 30 s; the events wait their turn
        // on the app's one background task thread, behind earlier requests
        for (int tries = 0; tries < 10 && gathered("wfw_view").isEmpty(); tries++) {
            // Each round advances 6 s and then 31 s. Ten rounds bound the wait at 370 s of looper
            // time, and the loop stops as soon as wfw_view shows up.
            later(Duration.ofSeconds(6));
            later(Duration.ofSeconds(31));
        }
        // A singleton list means each event was reported exactly once, under the logged-in user,
        // however many rounds it took.
        assertEquals(Collections.singletonList(userId), gathered("wfw_view"));
        assertEquals(Collections.singletonList(userId), gathered("wfw_tap"));
    }

    private void startWorkManager() {
        try {
            // A second initialize call throws IllegalStateException. Catching it keeps whichever
            // configuration the first test in the process set up.
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialised) {
            // an earlier test did it
        }
    }

    @Test
    public void logUploadSendsOnlyTheLinesAddedSinceTheLastUpload() throws IOException {
        startWorkManager();
        // write() appends, so at the second upload the file holds both lines, yet only the new one
        // may be sent.
        File log = new File(app.getFilesDir(), "sfim.log");
        write(log, "first line\n");
        // Both uploads use the same path and logTime, so the second must resume where the first
        // stopped instead of sending the whole file again.
        LogUploadScheduler.enqueueUpload(Collections.singletonList(log.getPath()), "2026-12-14");
        TestApp.idle(3000);
        write(log, "second line\n");
        LogUploadScheduler.enqueueUpload(Collections.singletonList(log.getPath()), "2026-12-14");
        TestApp.idle(3000);

        List<Map<String, String>> parts = server.services().uploadedLogParts();
        // One part per upload, each with only the text added since the previous one.
        assertEquals(2, parts.size());
        assertEquals("first line\n", parts.get(0).get("content"));
        assertEquals("second line\n", parts.get(1).get("content"));
        // userId is the server's numeric id for the logged-in account, not the mobile number used
        // to log in.
        assertEquals(String.valueOf(server.userId("13800000054")), parts.get(1).get("userId"));
        assertEquals("2026-12-14", parts.get(1).get("logTime"));
    }

    /** The app started on a device whose external storage is mounted: its log folder is there, as the upload reads it. */
    public static class MountedStorageApp extends NimApplication {
        @Override
        public void onCreate() {
            // The state is set before super.onCreate, so everything the application sets up in
            // onCreate already sees mounted storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    @Test
    @Config(application = MountedStorageApp.class)
    public void logRequestFromTheImServerUploadsTheDaysAppLog() {
        startWorkManager();
        TestApp.mainScreen("13800000054", "secret54");
        // One line through the app's logger. The assertion later looks for it with its "I/" level
        // letter and tag prefix, as written in the uploaded content.
        LogUtil.info("TelemetryTest", "a line of the app's log");
        long now = System.currentTimeMillis();
        // The type 115 attachment carries the request: logValidTime is one hour (3 600 000 ms)
        // after now, logTime is now, and it includes a platform, a log type and a collection id.
        // CustomAttachParser parses it the same way as received JSON.
        IMMessage request = MessageBuilder.createCustomMessage("000001", SessionTypeEnum.P2P, new CustomAttachParser().parse(
                "{\"type\":115,\"data\":{\"logValidTime\":" + (now + 3600000) + ",\"platform\":\"ANDROID\",\"logType\":\"1\","
                        + "\"logTime\":" + now + ",\"logCollection_id\":\"L1\"}}"));
        // The sender is set to the same account as the P2P session id.
        request.setFromAccount("000001");
        // Hands the message to the IM client as if it had been received, so that the app's
        // incoming-message observers react to it.
        NIMClient.deliverIncoming(request);
        TestApp.idle(3000);
        List<Map<String, String>> parts = server.services().uploadedLogParts();
        assertEquals(1, parts.size()); // once, though earlier tests' applications had observers too
        // The uploaded content doubles as the failure message, so a mismatch shows what was
        // actually sent.
        assertTrue(parts.get(0).get("content"), parts.get(0).get("content").contains("I/TelemetryTest: a line of the app's log"));
    }

    private static void write(File file, String line) throws IOException {
        // The true flag appends rather than truncates, so successive calls grow the file. The
        // writer uses the platform default charset.
        FileWriter out = new FileWriter(file, true);
        out.write(line);
        out.close();
    }

    @Test
    public void mainScreenReportsTheTrafficSinceTheLastReportOnceThreeDaysHavePassed() {
        String settings = AppPreferences.getSettingFileName();
        TestApp.mainScreen("13800000054", "secret54");
        // After the first main screen, flow_time holds the start of the current traffic period as
        // a string of digits; the string is shown if it is not all digits.
        String since = PreferenceUtil.getString(app, settings, "flow_time");
        assertTrue(since, since.matches("\\d+"));
        // A second main screen opened right away must leave flow_time untouched.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(since, PreferenceUtil.getString(app, settings, "flow_time")); // within three days: no report

        // four days on, with a baseline above the counter (the counter started over): all of it is reported
        long fourDaysAgo = System.currentTimeMillis() - Duration.ofDays(4).toMillis();
        PreferenceUtil.putString(app, settings, "flow_time", String.valueOf(fourDaysAgo));
        // Long.MAX_VALUE is above any real counter reading, which forces the started-over case.
        PreferenceUtil.putString(app, settings, "flow_statistics", String.valueOf(Long.MAX_VALUE));
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> flows = new ArrayList<>();
        // the event waits its turn on the app's one background task thread, behind the main screen's requests
        for (int tries = 0; tries < 10 && flows.isEmpty(); tries++) {
            later(Duration.ofSeconds(6));
            later(Duration.ofSeconds(31));
            for (JSONObject event : server.services().gatheredEvents()) {
                if ("sfim_property_statistics".equals(event.getString("event_id"))) {
                    flows.add(event.getJSONObject("properties").getString("sfim_property_flow"));
                }
            }
        }
        // The expected text pairs "0.00m", a two-decimal traffic amount, with "4.0day", the four
        // days since the backdated flow_time.
        assertEquals(Collections.singletonList("0.00m:4.0day"), flows);
        // The report must have moved flow_time past the backdated value, which starts a new
        // period.
        assertTrue(Long.parseLong(PreferenceUtil.getString(app, settings, "flow_time")) > fourDaysAgo);
    }
}
