package com.kymjs.core.bitmap.toolbox;

import android.content.Context;
import android.util.TypedValue;

/** Stand-in for RxVolley bitmapcore's DensityUtils: dp and sp to pixels. */
public final class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
