/*
 * Gives one shared access point to the app's SharedPreferences. Most values live in the main store
 * named by StringUtil.getPrefName("SAAS_SFIM"). Sensitive strings are written with
 * AesHelper.encrypt and read back with AesHelper.decryptSecondKey, and MeBean is stored as JSON
 * through GsonUtils. Every write uses commit, so the change reaches disk before the setter
 * returns. Separate stores for permissions, apply, drafts, personal backgrounds and open UUIDs are
 * handed to callers as SharedPreferences objects.
 */
package com.ixvelor.sfim.common.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.xcbean.MeBean;

/**
 * 统一管理 app 内的偏好配置，使用 getXX 时注意内容是否加密
 */
public class PrefsStore {

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private PrefsStore() {
        // 单例
    }

    private static PrefsStore instance;

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /**
     * A missing key returns defaultValue without decrypting or parsing. Otherwise the string is
     * decrypted when encrypted is true, then parsed as JSON into containerKey, and the caller
     * casts the result.
     */
    private Object readValue(String key, boolean encrypted, Class<?> containerKey,
                             Object defaultValue) {

        String val = prefs().getString(key, null);
        if (val == null) {
            return defaultValue;
        }
        return GsonUtils.fromJson(encrypted ? AesHelper.decryptSecondKey(val) : val, containerKey);
    }

    /**
     * The object is serialized to JSON and optionally encrypted before it is stored. commit writes
     * synchronously, and its boolean result is ignored.
     */
    private void writeValue(Object userInfo, String key, boolean encrypted) {
        SharedPreferences.Editor editor = prefs().edit();
        String val = GsonUtils.toJson(userInfo);
        editor.putString(key, encrypted ? AesHelper.encrypt(val) : val);
        editor.commit();
    }

    /**
     * Looked up on every call instead of being cached in a field. Android returns the same
     * SharedPreferences instance for the same name within a process.
     */
    private SharedPreferences prefs() {
        // The file name is derived through StringUtil.getPrefName, which is also used for the
        // permission and apply stores. DRAFT, PERSONAL_BG and OPEN_UUID use their names directly.
        String name = StringUtil.getPrefName("SAAS_SFIM");
        return NimApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPermissionPrefs() {
        return NimApplication.getInstance().getSharedPreferences(StringUtil.getPrefName("SFIM_PERMISSION"), Context.MODE_PRIVATE);
    }

    /**
     * Stored encrypted, so any reader must decrypt with AesHelper.
     */
    public void setImgUrl(String imgUrl) {
        imgUrl = AesHelper.encrypt(imgUrl);
        prefs().edit().putString("imgUrl", imgUrl).commit();
    }

    /**
     * Stored as a plain int, without encryption.
     */
    public void setStreamType(int streamType){
        prefs().edit().putInt("streamType", streamType).commit();
    }

    public void setUpdateNoteTime(long time){
        prefs().edit().putLong("UPDATE_NOTE_TIME", time).commit();
    }

    /**
     * Stored encrypted as JSON under ME_INFO; getMeInfo reverses both steps.
     */
    public void setMeInfo(MeBean meInfo){
        writeValue(meInfo, "ME_INFO", true);
    }

    public SharedPreferences getApplyPrefs() {
        return NimApplication.getInstance()
                .getSharedPreferences(StringUtil.getPrefName("APPLY"), Context.MODE_PRIVATE);
    }

    public SharedPreferences getDraftPrefs(){
        return NimApplication.getInstance().getSharedPreferences("DRAFT", Context.MODE_PRIVATE);
    }

    /**
     * Encrypted before storage; getAuthToken decrypts it with decryptSecondKey.
     */
    public void setAuthToken(String token){
        String val =AesHelper.encrypt(token);
        prefs().edit().putString("AUTH_TOKEN", val).commit();
    }

    public void setHasLogin(boolean val){
        prefs().edit().putBoolean("HAS_LOGIN", val).commit();
    }

    public void setUserId(String userId){
        userId = AesHelper.encrypt(userId);
        prefs().edit().putString("USER_ID", userId).commit();
    }

    /* -------------------------- getter ----------------------------*/

    public int getStreamType(int defValue) {
        return prefs().getInt("streamType", defValue);
    }

    public long getUpdateNoteTime(long defValue) {
        return prefs().getLong("UPDATE_NOTE_TIME", defValue);
    }

    /**
     * The cast holds because readValue either parses into MeBean.class or returns defValue.
     */
    public MeBean getMeInfo(MeBean defValue){
        return (MeBean) readValue("ME_INFO", true, MeBean.class, defValue);
    }

    /**
     * A missing key returns defValue as given, without decrypting it.
     */
    public String getAuthToken(String defValue){
        String val = prefs().getString("AUTH_TOKEN", null);
        if(val == null){
            return defValue;
        }
        val = AesHelper.decryptSecondKey(val);
        return val;
    }

    public boolean getHasLogin(boolean defValue){
        return prefs().getBoolean("HAS_LOGIN", defValue);
    }

    /**
     * Like getAuthToken: a missing key gives defValue, and a stored value is decrypted.
     */
    public String getUserId(String defValue) {
        String userId = prefs().getString("USER_ID", null);
        if(userId == null){
            return defValue;
        }
        return AesHelper.decryptSecondKey(userId);
    }

    public boolean isMainShowing(boolean defValue) {
        return prefs().getBoolean("IS_MAIN_SHOWING", defValue);
    }

    public void setMainShowing(boolean showing) {
        prefs().edit().putBoolean("IS_MAIN_SHOWING", showing).commit();
    }

    public SharedPreferences getPersonalBgPrefs() {
        return NimApplication.getInstance()
                .getSharedPreferences("PERSONAL_BG", Context.MODE_PRIVATE);
    }

    public SharedPreferences getOpenUuidPrefs(){
        return NimApplication.getInstance()
                .getSharedPreferences("OPEN_UUID", Context.MODE_PRIVATE);
    }

    /**
     * Pairs with getRecentlyMobile, which decrypts the stored string.
     */
    public void setRecentlyMobile(String phone){
        phone = AesHelper.encrypt(phone);
        prefs().edit().putString("RECENTLY_MOBILE", phone).commit();
    }

    public String getRecentlyMobile(String defValue){
        String str = prefs().getString("RECENTLY_MOBILE", null);
        if(str == null){
            return defValue;
        }
        str = AesHelper.decryptSecondKey(str);
        return str;
    }

    /**
     * Pairs with getRecentlyAreaCode, which returns defValue when nothing has been stored.
     */
    public void setRecentlyAreaCode(String code){
        code = AesHelper.encrypt(code);
        prefs().edit().putString("RECENTLY_AREA_CODE", code).commit();
    }

    public String getRecentlyAreaCode(String defValue){
        String str = prefs().getString("RECENTLY_AREA_CODE", null);
        if(str == null){
            return defValue;
        }
        str = AesHelper.decryptSecondKey(str);
        return str;
    }
}
