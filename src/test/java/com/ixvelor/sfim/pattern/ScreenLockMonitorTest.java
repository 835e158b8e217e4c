/*
 * Checks ScreenLockMonitor's rule that only a screen-off period longer than five minutes asks for
 * the pattern again, and that the request is reported once. The monitor is switched on through its
 * static flag and registered on the application. Screen-off broadcasts are sent, and the main
 * looper's clock is moved on between each broadcast and each check of shouldVerify.
 */
package com.ixvelor.sfim.pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvelor.sfim.pattern.model.ScreenLockMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * Re-lock after the screen was off. The monitor reads System.currentTimeMillis, so its package is
 * instrumented for Robolectric's clock (a sandbox of its own: no server stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvelor.sfim.pattern.model")
public class ScreenLockMonitorTest {

    @Test
    public void screenOffForMoreThanFiveMinutesAsksForThePatternOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ScreenLockMonitor.enabled = true;
        ScreenLockMonitor.startMonitoring(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Four minutes is under the limit, so no check is due.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
        assertFalse(ScreenLockMonitor.shouldVerify());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // A fresh screen-off followed by six minutes passes the limit.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.MINUTES);
        assertTrue(ScreenLockMonitor.shouldVerify());
        // The first shouldVerify call used up the request, so a second call straight after returns
        // false.
        assertFalse(ScreenLockMonitor.shouldVerify());
        // This ends the registration made by startMonitoring at the top.
        ScreenLockMonitor.stopMonitoring(app);
    }
}
