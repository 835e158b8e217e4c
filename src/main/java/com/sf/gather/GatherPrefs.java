/*
 * Keeps per-appId local settings in one private SharedPreferences file, named with the prefix plus
 * the appId. It holds a first-install flag, the last recorded app version, a "lat,lng" location
 * string and arbitrary int or long values. markInstalled writes the flag and the version together.
 * isFirstInstall and isVersionChanged read them back, and isVersionChanged stays false until some
 * version has been stored. Location and install-state writes use synchronous commit, while the
 * generic setters use asynchronous apply.
 */
package com.sf.gather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 按 appId 区分的 gather 模块本地配置存储
 */
public class GatherPrefs {
    private final static String SP_GATHER_PREFIX = "sp_gather_";
    private final static String LOCATION ="LOCATION";
    private final static String KEY_APP_VERSION = "app_v";
    private final static String KEY_FIRST_INSTALL = "first_install";
    private SharedPreferences prefs;
    public GatherPrefs(Context context, String appId) {
        // A null appId still opens a file, whose name ends in "null".
        prefs = context.getApplicationContext().getSharedPreferences(SP_GATHER_PREFIX + appId, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long def){
        return prefs.getLong(key, def);
    }

    public void saveLocation(double latitude, double longitude){
        // Stored as one string: for example, 22.5 and 114.1 become "22.5,114.1", and getLocation
        // hands it back unparsed.
        prefs.edit().putString(LOCATION, latitude + "," + longitude).commit();
    }

    /**
     * 作为首次安装标识，标记应用已安装
     * @param version 安装的版本号
     */
    public void markInstalled(String version){
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_FIRST_INSTALL, false);
        edit.putString(KEY_APP_VERSION, version);
        edit.commit();
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * 作为首次安装标识
     * @return true 表示初次安装
     */
    public boolean isFirstInstall(){
        // Defaults to true, so it reports a first install until markInstalled has run.
        return prefs.getBoolean(KEY_FIRST_INSTALL, true);
    }

    public String getLocation(){
        String location = prefs.getString(LOCATION, "");
        if(!TextUtils.isEmpty(location)){
            return location;
        }
        // A missing key and an empty stored string both come back as null.
        return null;
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean isVersionChanged(String version){
        final String cachedAppVersion = prefs.getString(KEY_APP_VERSION, null);
        if (cachedAppVersion == null) {
            // With no stored version, it reports unchanged. Example: stored "1.0" against "1.1"
            // gives true, and a null argument against a stored value also gives true, since
            // equals(null) is false.
            return false;
        }
        return !cachedAppVersion.equals(version);
    }

    public void setAppVersion(String appVersion){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_APP_VERSION,appVersion);
        edit.commit();
    }

    public int getInt(String key){
        // A missing key reads as 0.
        return prefs.getInt(key, 0);
    }

}
