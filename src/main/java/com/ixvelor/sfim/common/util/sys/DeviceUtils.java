/*
 * Reads device and app facts straight from Android services and turns every missing or failing
 * value into a fallback instead of an exception: "" for strings, 0 for the version code, false for
 * the process checks. getImei falls back to getDeviceId. The two version getters share
 * packageInfo. Both process checks share appProcesses and pick out the app's process by the
 * package name.
 */
package com.ixvelor.sfim.common.util.sys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device and app facts: ids, model, OS and app versions, and whether the app is running or in
 * front.
 */
public class DeviceUtils {

    /** The Android id of the device (stable per app signing key), or "" when unavailable. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The IMEI when the system gives it to the app, else the device id. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        // The telephony call can throw when the phone-state permission is missing or the system
        // withholds the IMEI; the catch turns that into the Android-id fallback below.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the Android id.
        return TextUtils.isEmpty(imei) ? getDeviceId(context) : imei;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** "brand model, Android release (API level)". */
    public static String getPhoneInfo(Context context) {
        return Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    /** The hardware address of wlan0 as "aa:bb:..", or "" when the system hides it. */
    public static String getMacAddress() {
        try {
            // getNetworkInterfaces may throw; the outer catch makes any such failure return "".
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is read, and the first match decides the result.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // "%02x" prints each byte as two lowercase unsigned hex digits, so the bytes
                    // 0x0A and 0xFF give "0a:ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Reached when no wlan0 interface exists or the lookup threw.
        return "";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** Whether one of the app's processes is shown to the user right now. */
    public static boolean isAppInForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = appProcesses(context);
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only a process named exactly like the package counts, which is the app's main
            // process; processes with any other name are ignored.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app's main process is running. */
    public static boolean isAppRunning(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = appProcesses(context);
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> appProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which both callers treat as not running.
        return am == null ? null : am.getRunningAppProcesses();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 asks for the basic package info only, which is enough for versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Happens only when the app's own package cannot be found; callers map null to "" or
            // 0.
            return null;
        }
    }
}
