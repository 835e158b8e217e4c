/*
 * Decides from screen-off broadcasts whether the pattern must be verified again, and every method
 * does nothing while enabled is false. startMonitoring registers a receiver that records when the
 * screen goes off. shouldVerify answers true only when that happened more than 300000 ms (five
 * minutes) ago, and it clears the flag each time it is asked.
 */
package com.ixvelor.sfim.pattern.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenLockMonitor {
    private static boolean screenOff;
    private static long screenOffTime;
    public static boolean enabled;
    public static boolean locked;
    private static boolean receiverRegistered;
    private static BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                ScreenLockMonitor.onScreenOff();
            }
        }
    };

    public static void onScreenOff() {
        if (!ScreenLockMonitor.enabled) {
            return;
        }
        if (receiverRegistered) {
            screenOff = true;
            ScreenLockMonitor.screenOffTime = System.currentTimeMillis();
        }
    }


    public static void startMonitoring(Context context) {
        if (!ScreenLockMonitor.enabled) {
            return;
        }
        screenOff = false;
        receiverRegistered = true;
        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenOffReceiver, syncFilter);
    }

    public static void stopMonitoring(Context context) {
        if (!ScreenLockMonitor.enabled) {
            return;
        }
        receiverRegistered = false;
        screenOff = false;
        // Clearing enabled makes every method here a no-op until enabled is set again.
        enabled = false;
        context.unregisterReceiver(screenOffReceiver);
    }

    public static boolean shouldVerify() {
        if (!ScreenLockMonitor.enabled) {
            return false;
        }
        boolean result = true;
        if (!screenOff) {
            result = false;
        } else {
            long diff = System.currentTimeMillis() - screenOffTime;
            if (diff <= 300000) {
                result = false;
            }
        }
        screenOff = false;
        return result;
    }

    public static void unregisterReceiver(Context context) {
        if (ScreenLockMonitor.enabled) {
            context.unregisterReceiver(screenOffReceiver);
        }

    }
}
