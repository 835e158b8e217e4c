/*
 * Stores long values under string keys, such as the time a conversation's messages were cleared,
 * in a private SharedPreferences file named clear_msg_cache.xml. init must run once with a Context
 * before the first getInstance call, because getInstance opens the preference file from the stored
 * application context on every call. Writes commit synchronously and return true when nothing
 * throws, while reads return 0 when the key is absent or the read throws.
 */
package com.ixvelor.sfim.session.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ClearMsgCache {
    // Application 上下文
    private static Context appContext;

    private static ClearMsgCache instance;

    private static SharedPreferences prefs;

    private ClearMsgCache() {

    }

    /**
     * 单例
     */
    public static ClearMsgCache getInstance() {
        if (instance == null) {
            instance = new ClearMsgCache();
        }
        // Reassigned on every call from appContext, which stays null until init has run.
        prefs = appContext.getSharedPreferences("clear_msg_cache.xml",
            Context.MODE_PRIVATE);
        return instance;
    }

    /**
     * 单例使用的上下文
     * @param applicationContext
     */
    public static void init(final Context applicationContext) {
        // Keeps the application context rather than the one passed in, so the static field does
        // not hold on to an Activity.
        appContext = applicationContext.getApplicationContext();
    }

    /**
     * 移除清除消息时间
     */
    public boolean remove(String key) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            // The boolean result of commit is not checked, so true here means only that no
            // exception was thrown.
            editor.commit();
            return true;
        } catch (Exception e) {
            Log.e("ClearMsgCache", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 保存清除时间
     * @param key
     * @param currentRefreshTime
     */
    public boolean saveLong(String key, long currentRefreshTime) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, currentRefreshTime);
            editor.commit();
            return true;
        } catch (Exception e) {
            Log.e("ClearMsgCache", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 获取清除消息时间
     * @param key
     */
    public Long getLong(String key) {
        long intimeTime = 0L;
        try {
            // A missing key yields 0, the same value returned when the read throws, so callers
            // cannot tell the two cases apart.
            intimeTime = prefs.getLong(key, 0);
        } catch (Exception e) {
            Log.e("ClearMsgCache", Log.getStackTraceString(e));
        }
        return intimeTime;
    }
}
