/*
 * Keeps the screen size and densities in public static fields, and its helpers build on them:
 * dpToPx, spToPx, the size getters and the margin hit test all read these values. The static block
 * fills them from the system resources when the class loads. init refreshes them from a context's
 * resources, so they hold whatever the last read saw and do not follow later configuration changes
 * on their own.
 */
package com.ixvelor.sfim.common.util.sys;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

/**
 * Screen metrics (size in pixels, density) and small view helpers: dp/sp to px, hit tests,
 * hiding the soft keyboard, capturing a WebView.
 */
public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Pixels per dp, used by dpToPx and the hit-test margin.
     */
    public static float density;
    /**
     * Pixels per sp, which also follows the user's font size setting; used by spToPx.
     */
    public static float scaledDensity;

    static {
        readMetrics(Resources.getSystem().getDisplayMetrics());
    }

    public static void init(Context context) {
        readMetrics(context.getResources().getDisplayMetrics());
    }

    private static void readMetrics(DisplayMetrics dm) {
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        scaledDensity = dm.scaledDensity;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getMinScreenSize() {
        return Math.min(screenWidth, screenHeight);
    }

    /** Width for dialog boxes: 85% of the shorter screen side. */
    public static int getScaledMinSize() {
        // The product is truncated, so a 1080-pixel shorter side gives 918.
        return (int) (getMinScreenSize() * 0.85f);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's own status bar dimension, and gives 0 when the platform does
        // not define it.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Whether the window point (x, y) lies inside view. */
    public static boolean isPointInView(View view, int x, int y) {
        return isPointInViewWithMargin(view, x, y, 0);
    }

    /** Whether the window point (x, y) lies inside view grown by margin dp on every side. */
    public static boolean isPointInViewWithMargin(View view, int x, int y, int margin) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // The margin is in dp and converted here, so a margin of 8 at density 2 widens each side
        // by 16 pixels.
        int m = dpToPx(margin);
        // Bounds are inclusive on both ends, and (x, y) must be in window coordinates, the same
        // space getLocationInWindow reports.
        return x >= loc[0] - m && x <= loc[0] + view.getWidth() + m
                && y >= loc[1] - m && y <= loc[1] + view.getHeight() + m;
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Unlike KeyboardUtil, this hides nothing when no view has focus.
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The visible part of the web view as a bitmap, or null when it has no size yet. */
    public static Bitmap captureWebView(WebView webView) {
        int w = webView.getWidth();
        int h = webView.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows through the transparent parts of the page.
        canvas.drawColor(Color.WHITE);
        // Shifting by the scroll offset moves the part of the content now on screen to the
        // bitmap's origin.
        canvas.translate(-webView.getScrollX(), -webView.getScrollY());
        webView.draw(canvas);
        return bitmap;
    }
}
