package com.halilibo.bettervideoplayer.utility;

import java.util.Locale;

/** Stand-in for BetterVideoPlayer's Util: duration text. */
public class Util {

    /** 65000 gives "01:05", 3725000 gives "01:02:05"; negativePrefix puts "-" in front. */
    public static String getDurationString(long durationMs, boolean negativePrefix) {
        long total = durationMs / 1000;
        long h = total / 3600;
        long m = total / 60 % 60;
        long s = total % 60;
        String sign = negativePrefix ? "-" : "";
        return h > 0 ? String.format(Locale.getDefault(), "%s%02d:%02d:%02d", sign, h, m, s)
                : String.format(Locale.getDefault(), "%s%02d:%02d", sign, m, s);
    }
}
