/*
 * Keeps one token and its expiry in static fields shared by the whole process, so a value set
 * anywhere is seen everywhere.
 */
package com.ixvelor.sfim.redpacket.model;

import android.text.TextUtils;

public class RedPacketCache {
    private static String token;
    private static String expireTime;

    public static String getToken() {
        return token;
    }

    public static void setToken(String tk) {
        token = tk;
    }

    public static String getExpireTime() {
        return expireTime;
    }

    public static void setExpireTime(String exp) {
        expireTime = exp;
    }

    /**
     * A missing token, a missing expiry or a reached expiry all count as expired. expireTime must
     * be epoch milliseconds in decimal text, or Long.parseLong throws.
     */
    public static boolean isExpired() {
        long curTime = System.currentTimeMillis();
        return TextUtils.isEmpty(token) || TextUtils.isEmpty(expireTime)
                || (curTime - Long.parseLong(expireTime)) >= 0;
    }

}
