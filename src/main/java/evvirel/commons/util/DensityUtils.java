package evvirel.commons.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** Pixels for the given dp, rounded to the nearest whole pixel. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Same as {@link #dip2px}. */
    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** Same as {@link #dip2px}. */
    public static int dp2pxLegency(Context context, float dp) {
        return dip2px(context, dp);
    }
}
