/*
 * Reads the display size and status bar height, converts dip to pixels and allocates bitmaps with
 * retries. Each method reads the current resources or window manager on every call and keeps no
 * state.
 */
package evvirel.commons.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Display sizes, unit conversion and screen-sized bitmaps.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Pixels for the given dip, rounded to the nearest whole pixel. */
    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // 0.5 is added before the cast so positive results round to the nearest pixel, for example
        // 10 dip at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dip * density + 0.5f);
    }

    /** {width, height} of the activity's display in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The metrics come from the activity's default display, so the size follows the current
        // orientation.
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    /** Height of the system status bar in pixels, 0 when the system does not define it. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, which is why the check
        // is for a positive id.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Creates a bitmap, running the garbage collector and trying again up to retries more times
     * when memory runs out.
     *
     * @return the bitmap, or null when every attempt ran out of memory
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config, int retries) {
        // Makes at most retries + 1 attempts. With retries 2 it tries at i = 0, 1 and 2 and
        // returns null after the third OutOfMemoryError; zero or a negative count allows a single
        // attempt.
        for (int i = 0; ; i++) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                if (i >= retries) {
                    return null;
                }
                // The collector runs only between failed attempts, never before the first one and
                // never after the last.
                System.gc();
            }
        }
    }
}
