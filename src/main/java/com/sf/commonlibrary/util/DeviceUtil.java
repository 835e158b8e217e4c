/*
 * Returns a lasting id for the device, preferring the system's Android id and otherwise using a
 * random UUID kept in private preferences.
 */
package com.sf.commonlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    private static final String PREFS = "sf_device";
    private static final String KEY_ID = "device_id";

    /**
     * The device's Android id; without one, a random id made once and kept in preferences.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // A failure to read it is ignored and treated like a missing id.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        // A new id is made only when none is stored, so the same fallback comes back on later
        // calls, and apply writes it in the background. If the Android id becomes readable later,
        // that id is returned instead.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
