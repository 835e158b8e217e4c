/*
 * Colours the status bar according to the API level. From 21 it uses Window.setStatusBarColor; on
 * 19 and 20 it makes the bar translucent and places a tagged tint view under it; below 19 it does
 * nothing.
 */
package com.ixvelor.sfim.common.util.sys;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar: directly from Android 5.0, or on 4.4 by making it translucent and
 * placing a coloured view under it.
 */
public class StatusBarUtil {

    private static final String TINT_TAG = "status_bar_tint_view";

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // A translucent status flag would override the colour, so it is cleared first; the
            // system bar flag is needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else {
            setTranslucentStatus(activity, color);
        }
    }

    public static void setTranslucentStatus(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        // The tag finds a tint view added by an earlier call, so repeated calls recolour that view
        // instead of stacking new ones.
        View tint = decor.findViewWithTag(TINT_TAG);
        if (tint == null) {
            tint = new View(activity);
            tint.setTag(TINT_TAG);
            // The view is as tall as the status bar and pinned to the top of the decor view, where
            // the translucent bar lets it show through.
            decor.addView(tint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.getStatusBarHeight(activity), Gravity.TOP));
        }
        tint.setBackgroundColor(color);
    }
}
