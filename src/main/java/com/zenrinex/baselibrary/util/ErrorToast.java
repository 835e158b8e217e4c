/*
 * Shows a short toast for a string resource or a plain text: showResource resolves the resource
 * and hands the string to showText, and a null context or null text shows nothing and throws
 * nothing.
 */
package com.zenrinex.baselibrary.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts for errors and results. */
public class ErrorToast {

    public static void showResource(Context context, int resId) {
        if (context != null) {
            showText(context, context.getString(resId));
        }
    }

    public static void showText(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
