/*
 * Routes every call into toast. toast drops null or empty text and falls back to the application
 * instance when no context is given. The resource variants resolve the string first, so a null
 * context there gives null text and shows nothing.
 */
package com.ixvelor.sfim.common.util.sys;

import android.content.Context;
import android.widget.Toast;

import com.ixvelor.sfim.NimApplication;

/**
 * Shows short or long Toasts from a text or a string resource; calls without a context use the
 * application.
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        toast(context, context == null ? null : context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text) {
        toast(null, text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(NimApplication.getInstance(), resId);
    }

    public static void showLong(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    private static void toast(Context context, CharSequence text, int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        Context ctx = context != null ? context : NimApplication.getInstance();
        if (ctx == null) {
            return;
        }
        // The application context is used, so the toast keeps no reference to an activity that was
        // passed in.
        Toast.makeText(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx, text, duration).show();
    }
}
