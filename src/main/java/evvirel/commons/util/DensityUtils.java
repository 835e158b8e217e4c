/*
 * Converts dp with the display density and sp with the scaled density, which includes the user's
 * font size setting. Both add 0.5 before truncating, so 3 dp at density 1.5 gives 5 px.
 */
package evvirel.commons.util;

import android.content.Context;

/**
 * dp and sp to pixel conversion.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** Pixels for the given dp, rounded to the nearest whole pixel. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Pixels for the given sp (the font scale included), rounded to the nearest whole pixel. */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
