/*
 * Converts a dp value to whole pixels with the display density: adding 0.5 before the cast rounds
 * half up, so 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
package com.zenrinex.baselibrary.util;

import android.content.Context;

public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
