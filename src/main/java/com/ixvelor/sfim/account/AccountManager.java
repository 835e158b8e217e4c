/*
 * Keeps the signed-in account name, auth token and current user profile in static fields backed by
 * PrefsStore, loading each lazily on first read and writing through on set. doSwitchAccount is the
 * hub for changing user: it logs out of or into NimServices, tears down company-scoped caches and
 * databases, persists the new MeBean and triggers UI refreshes. Company checks treat a null
 * company id or the id 10000 as no company, which getCurrentCompanyId reports as -1. Two HTTP
 * calls fetch permissions and the friend-apply count, decode their replies and save the results
 * into two preference files that logout clears.
 */
package com.ixvelor.sfim.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.http.NimHttpClient;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.serveraddress.ServerUrls;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.manager.CarouselStore;
import com.ixvelor.sfim.main.manager.MainRefresher;
import com.ixvelor.sfim.contact.core.cache.ContactCache;
import com.ixvelor.sfim.xcbean.MeBean;
import com.zenrinex.avchat.AvChatHelper;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.Toaster;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.util.Logger2;

/**
 * 主要用于账号的管理工作，与登录、注销、账号切换、外部联系人等相关
 */
public class AccountManager {

    private static DefaultHttpClient httpClient = new DefaultHttpClient();
    private static StatusBarNotificationConfig notificationConfig;

    /**
     * Evaluated when the class is first initialized, which any static call here triggers, so
     * NimApplication.getInstance() must already return the application by then.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/" + NimApplication.getInstance().getPackageName() + "/sfim";

    /**
     * Reads the stored profile only while the cache is null, so each call re-reads PrefsStore
     * until one exists. Callers get currentUser.clone() rather than the cached object, and null
     * passes through when no profile is stored.
     */
    public static MeBean getCurrentUser() {
        if (currentUser == null) {
            currentUser = getMeInfo(null);
        }
        return currentUser == null ? currentUser : currentUser.clone();
    }

    /** Reads the stored account and user into memory (call off the main thread). */
    public static void loadAccount() {
        getAccount();
        getCurrentUser();
    }

    /**
     * Expects a stored profile, since user.userId is read without a null check; any other id is
     * looked up in BuddyManager and stays empty when no buddy is found.
     */
    public static String getUserIcon(Long userId) {
        String ret = "";

        if (userId == null) {
            return ret;
        }
        MeBean user = AccountManager.getCurrentUser();
        if (userId.equals(user.userId)) {
            ret = user.icon;
        } else {

            if (BuddyManager.getInstance().getBuddy(userId) != null) {
                ret = BuddyManager.getInstance().getBuddy(userId).friendIcon;
            }
        }
        // Only absolute http or https values survive: null, the literal text "null", or a relative
        // path such as "img/a.png" all become the empty string.
        if (ret == null || "null".equals(ret) || !ret.startsWith("http")) {
            ret = "";
        }
        if (!TextUtils.isEmpty(ret)) {
            // Rewrites the fixed storage host prefix to the current operator's image host; URLs on
            // any other host pass through unchanged.
            ret = ret.replace("http://sf.nos.netease.im", CurrentOperatorHolder.current.getImgHost());
        }
        return ret;
    }

    public static void saveUserApplyCount(int count) {
        // The count lives under "userApply" in the apply preference file, which clearSettingsPrefs
        // wipes; commit writes synchronously.
        SharedPreferences.Editor preferences = getApplyPrefs().edit();
        preferences.putInt("userApply", count);
        preferences.commit();

    }

    /**
     * Never deletes the old company's databases and passes noRefreshApp as true, so
     * CommonHelper.refreshApp is skipped and a failed login shows no toast or welcome screen.
     */
    public static void switchAccount(Activity current, MeBean to, SwitchCallback callback) {
        doSwitchAccount(current, to, false, true, callback);
    }

    /**
     * 账号切换，清数据存储 有界面刷新功能（发广播）
     */
    public static void switchAccount(Activity current, MeBean to, boolean clearData, SwitchCallback callback) {
        doSwitchAccount(current, to, clearData, false, callback);
    }

    /**
     * 账号切换，清数据存储 有界面刷新功能（发广播）
     */
    public static void switchAccount(Context current, MeBean to, boolean clearData, SwitchCallback callback) {
        doSwitchAccount(current, to, clearData, false, callback);
    }

    /**
     * 账号切换，清数据存储 有界面刷新功能（发广播）
     */
    public static void switchAccount(Fragment current, MeBean to, boolean clearData, SwitchCallback callback) {
        doSwitchAccount(current, to, clearData, false, callback);
    }

    /**
     * onSuccess runs after the new profile is persisted; onError is reached only when the
     * NimServices login for a different account fails.
     */
    public interface SwitchCallback {
        void onSuccess();

        void onError(Throwable e);
    }

    /**
     * Cache of the profile, assigned by doSwitchAccount right after setMeInfo so memory and
     * preferences hold the same MeBean.
     */
    private static MeBean currentUser;

    /**
     * Takes one of three paths by to.accid: null signs out to the personal state, a different
     * accid logs into NimServices before resetting state, and the same accid only replaces the
     * profile and refreshes in place. Example: a user in company 42 switching to another company
     * under the same accid takes the third path, so clearData is ignored and no databases are
     * deleted.
     */
    private static void doSwitchAccount(final Object current, final MeBean to, final boolean clearData, final boolean noRefreshApp, final SwitchCallback callback) {
        final Context context;
        boolean isFragment = current instanceof Fragment;
        if (isFragment) {
            context = ((Fragment) current).getActivity();
        } else if (current instanceof Context) {
            context = (Context) current;
        } else {
            // Any other argument type is rejected before any login, cache or preference state is
            // touched.
            throw new IllegalArgumentException("current should be Fragment or Context.");
        }

        String oldAid;
        Long oldCompanyId;
        // Uses the persisted hasLogin flag rather than the cached profile, so when the flag is
        // false the old ids stay null and no NimServices logout or data deletion happens.
        if (isLoggedIn()) {
            MeBean old = getCurrentUser();
            oldAid = old.accid;
            oldCompanyId = old.currentCompanyId;
        } else {
            oldAid = null;
            oldCompanyId = null;
        }

        if (to.accid == null) {
            boolean logoutFromNim = false;

            if (oldAid != null) {
                NimServices.logout();
                logoutFromNim = true;

                // Closes every database through clearCompanyData before DbManager.deleteDatabases
                // removes the old company's files.
                clearCompanyData();
                if (clearData && oldCompanyId != null) {
                    // getAccount is never changed by a switch, so this still names the account
                    // whose old company data is being removed.
                    String account = getAccount();
                    DbManager.deleteDatabases(account, oldCompanyId);
                    AppPreferences.clearAccountPreferences(account, oldCompanyId);
                }
            }

            setMeInfo(to);
            currentUser = to;
            // Runs whether or not a logout happened, so the new-company marker is cleared on every
            // move to the null-accid state.
            AppPreferences.removeNewCorpInfo();   // 无论是个人状态，还是退出公司，都清除该状态
            GenericActivity.sendRefreshBroadcast(context, "corp_new_clear", null);

            if (callback != null) {
                callback.onSuccess();
            }

            // refreshApp runs only after an actual NimServices logout, and after the callback, so
            // callers finish their own work first.
            if (!noRefreshApp && logoutFromNim) {
                CommonHelper.refreshApp(context);
            }
        } else {
            // A null oldAid never equals the new accid, so switching from a logged-out state
            // always goes through a full login.
            if (!to.accid.equals(oldAid)) {
                final LoginInfo loginInfo = new LoginInfo(to.accid, to.token);
                AsyncCallback<LoginInfo> loginCallback = new AsyncCallback<LoginInfo>() {
                    @Override
                    public Object doInBackground(AsyncProgress<LoginInfo> aTask) {
                        return NimServices.login(loginInfo, aTask);
                    }

                    @Override
                    public void onSuccess(LoginInfo result) {
                        // Company caches and old data are cleared only after the login succeeds,
                        // so a failed login leaves the previous company's state untouched.
                        clearCompanyData();
                        if (clearData && oldCompanyId != null) {
                            String account = getAccount();
                            DbManager.deleteDatabases(account, oldCompanyId);
                            AppPreferences.clearAccountPreferences(account, oldCompanyId);
                        }

                        setMeInfo(to);
                        currentUser = to;
                        // -1 covers a null company id as well as 10000, so landing in the personal
                        // state also clears the new-company marker.
                        if (getCurrentCompanyId() == -1) {
                            AppPreferences.removeNewCorpInfo();
                            GenericActivity.sendRefreshBroadcast(context, "corp_new_clear", null);
                        }
                        // Reads the profile just stored above, so the call gets the new account's
                        // accid.
                        AvChatHelper.login(getCurrentUser().accid);
                        // The carousel is cleared and reset, the main screen refreshed and
                        // contacts reloaded only after the new profile is in place, so each reads
                        // the new company.
                        CarouselStore.clear();
                        CarouselStore.reset();
                        MainRefresher.refresh();
                        ContactCache.load();

                        if (callback != null) {
                            callback.onSuccess();
                        }

                        if (!noRefreshApp) {
                            CommonHelper.refreshApp(context);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // With refresh allowed the user sees a toast and the welcome screen; the
                        // stored profile is still the old one because setMeInfo was never reached.
                        if (!noRefreshApp) {
                            Toaster.showToast(context, R.string.error_nim_switch);
                            CommonHelper.launchWelcome(context);
                        }
                        if (callback != null) {
                            callback.onError(t);
                        }
                    }
                };

                // A Fragment or Activity host runs the callback through AsyncTaskRunner; any other
                // Context hands it straight to NimServices.login.
                if (isFragment) {
                    AsyncTaskRunner.launch((Fragment) current, loginCallback);
                } else if (current instanceof Activity) {
                    AsyncTaskRunner.launch((Activity) current, loginCallback);
                } else {
                    NimServices.login(loginInfo, loginCallback);
                }
            } else {    // 相同账号，不用切换Nim账号
                // Same NimServices account: caches are not cleared, clearData is ignored, contacts
                // are not reloaded and refreshApp never runs on this path.
                setMeInfo(to);
                currentUser = to;
                if (getCurrentCompanyId() == -1) {
                    AppPreferences.removeNewCorpInfo();
                    GenericActivity.sendRefreshBroadcast(context, "corp_new_clear", null);
                }

                CarouselStore.clear();
                CarouselStore.reset();
                MainRefresher.refresh();

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }

    }

    private static MeBean getMeInfo(MeBean defaultValue) {
        return PrefsStore.getInstance().getMeInfo(defaultValue);
    }

    private static void setMeInfo(MeBean info) {
        PrefsStore.getInstance().setMeInfo(info);
    }

    private static String token;

    /**
     * A null token is never cached, so every call re-reads PrefsStore until a token is stored.
     */
    public static String getToken() {
        if (token == null) {
            token = getAuthToken(null);
        }
        return token;
    }

    private static String getAuthToken(String defaultValue) {
        return PrefsStore.getInstance().getAuthToken(defaultValue);
    }

    /**
     * Updates the cache and the preference together; writing PrefsStore directly would leave a
     * stale cached token.
     */
    public static void setToken(String token) {
        AccountManager.token = token;
        setAuthToken(token);
    }

    private static void setAuthToken(String token) {
        PrefsStore.getInstance().setAuthToken(token);
    }

    public static void recordEvent(String function, String data) {
    }

    private static String account;

    /**
     * Same lazy pattern as getToken: a missing account name is re-read on each call.
     */
    public static String getAccount() {
        if (account == null) {
            account = getUserId(null);
        }
        return account;
    }

    private static String getUserId(String defaultValue) {
        return PrefsStore.getInstance().getUserId(defaultValue);
    }

    /**
     * Updates the cache and PrefsStore together, so later getAccount calls and the request bodies
     * built from it use the new name.
     */
    public static void setAccount(String account) {
        AccountManager.account = account;
        setUserId(account);
    }

    private static void setUserId(String userId) {
        PrefsStore.getInstance().setUserId(userId);
    }

    /**
     * Each entry's "name" is encrypted with the default key and hex-encoded to form the preference
     * key, with "switchType" as the int value, all in one commit. A JSONException on any entry
     * skips the commit, so nothing from that batch is saved; earlier keys are never removed.
     */
    public static void saveSwitchTypes(JSONArray arrayObj) {
        try {

            SharedPreferences.Editor editor = getPermissionPrefs().edit();
            for (int i = 0; i < arrayObj.length(); i++) {
                JSONObject obj = arrayObj.optJSONObject(i);
                String key = obj.getString("name");
                key = AesHelper.encrypt(key);
                int value = obj.getInt("switchType");
                editor.putInt(key, value);
            }
            editor.commit();

        } catch (JSONException e) {
            Logger2.error(AccountManager.class, "json parse exception.", e);
        }
    }

    public static boolean isLoggedIn() {
        // Defaults to false when the flag has never been written; the cached profile plays no
        // part.
        return getHasLogin(false);
    }

    private static boolean getHasLogin(Boolean defaultValue) {
        return PrefsStore.getInstance().getHasLogin(defaultValue);
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        setHasLogin(isLoggedIn);
    }

    private static void setHasLogin(boolean isLoggedIn) {
        PrefsStore.getInstance().setHasLogin(isLoggedIn);
    }

    /**
     * 是否他司人员
     */
    public static boolean isOtherCompanyBuddy(Buddy buddy) {
        // An ExternalBuddy is always from another company; otherwise a null id or 10000 counts as
        // other, and any real id is compared with getCurrentCompanyId. Example: current company
        // 42, buddy 42 gives false and buddy 7 gives true; in the personal state the current id is
        // -1, so every buddy with a real id counts as other.
        boolean ret = false;

        if (buddy instanceof ExternalBuddy) {
            ret = true;
        } else {
            if (buddy.friendCompanyId != null) {
                if (buddy.friendCompanyId == 10000) {
                    ret = true;
                } else {
                    ret = getCurrentCompanyId() != buddy.friendCompanyId;
                }
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 是否他司人员
     */
    public static boolean isOtherCompanyDomain(String domain, Long companyId) {
        // Returns false for an empty domain, a missing profile or a profile without a domain.
        // Otherwise a null or 10000 company id, or a different domain, gives true; a matching
        // domain gives true only when companyId differs from the profile's currentCompanyId.
        // Example: same domain, ids 42 and 42 gives false.
        boolean ret = false;

        if(TextUtils.isEmpty(domain)) {
            return ret;
        }

        MeBean meInfo = getCurrentUser();
        if (meInfo != null) {
            if (TextUtils.isEmpty(meInfo.domain)) {
                return ret;
            }

            if (companyId != null) {
                if (companyId == 10000) {
                    ret = true;
                } else {
                    if (domain.equals(meInfo.domain)) {
                        // Compares against the raw stored id, not getCurrentCompanyId, so 10000 is
                        // not turned into -1 here and a null stored id makes the result true.
                        ret = !companyId.equals(getCurrentUser().currentCompanyId);
                    } else {
                        ret = true;
                    }
                }
            } else {
                ret = true;
            }
        }

        return ret;
    }

    private static SharedPreferences getPermissionPrefs() {
        return PrefsStore.getInstance().getPermissionPrefs();
    }

    private static SharedPreferences getApplyPrefs() {
        return PrefsStore.getInstance().getApplyPrefs();
    }

    /**
     * -1 marks no company: it is returned for a missing profile, a null id or the id 10000.
     * Example: stored 42 gives 42, and stored 10000 gives -1.
     */
    public static long getCurrentCompanyId() {
        long ret;
        MeBean meInfo = getCurrentUser();
        if (meInfo == null) {
            ret = -1;
        } else {
            Long cid = meInfo.currentCompanyId;
            if (cid == null) {
                ret = -1;
            } else {
                if (cid == 10000) {
                    ret = -1;
                } else {
                    ret = cid;
                }
            }
        }


        return ret;
    }

    /**
     * Same rules as getUserIcon, keyed by accid; an empty accid returns an empty string before the
     * profile is read, and otherwise a stored profile is required.
     */
    public static String getAccountIcon(String accid) {
        String ret = "";

        if (TextUtils.isEmpty(accid)) {
            return ret;
        }
        MeBean meBean = AccountManager.getCurrentUser();
        if (accid.equals(meBean.accid)) {
            ret = meBean.icon;
        } else {

            if (BuddyManager.getInstance().getBuddy(accid) != null) {
                ret = BuddyManager.getInstance().getBuddy(accid).friendIcon;
            }
        }
        if (ret == null || "null".equals(ret) || !ret.startsWith("http")) {
            ret = "";
        }
        if (!TextUtils.isEmpty(ret)) {
            ret = ret.replace("http://sf.nos.netease.im", CurrentOperatorHolder.current.getImgHost());
        }
        return ret;
    }

    /**
     * Held in memory only and never persisted, so it stays null until setNotificationConfig is
     * called in this process.
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        AccountManager.notificationConfig = notificationConfig;
    }

    /**
     * The request body is a JSON-like string with the account name inlined, encoded by
     * ServerUrls.encodeParam. A null response reports the transport errorCode; a decoded msgCode
     * other than 200 (0 when the field is missing) reports that code; a JSONException goes to the
     * Exception overload. callback must be non-null on every path.
     */
    public static void loadPermissions(final RequestCallback2 callback) {
        StringBuffer url = new StringBuffer(ServerUrls.getUserPermissionsUrl());
        String param = "{userAccount: '" + getAccount() + "',loginWay: 1}";

        String encryptParam = ServerUrls.encodeParam(param);

        NimHttpClient.getInstance().post(url.toString(), null, encryptParam, new NimHttpClient.ResponseCallback() {
            @Override
            public void onResponse(String response, int errorCode, String errorMsg) {
                if (response == null) {
                    callback.onError(errorCode);
                    return;
                }
                try {
                    response = ServerUrls.decodeParam(response);
                    JSONObject obj = new JSONObject(response);
                    recordEvent("加载用户权限", obj.toString());
                    int msgCode = obj.optInt("msgCode");
                    if (msgCode != 200) {
                        callback.onError(msgCode);
                        return;
                    }

                    JSONObject body = obj.optJSONObject("body");
                    JSONArray permissions = body.optJSONArray("permissions");
                    // Switch types are saved before onSuccess, so code run from the callback
                    // already reads the new values.
                    saveSwitchTypes(permissions);

                    callback.onSuccess(body);
                } catch (JSONException e) {
                    Log.e("XCNetUtil", e.getMessage());
                    callback.onError(e);
                }

            }
        });
    }

    public static void logout() {
        // Clears only the login flag and the two preference files; the NimServices session, token,
        // account name, stored profile and in-memory caches are left as they are.
        setLoggedIn(false);
        clearAccountPrefs();
        clearSettingsPrefs();
    }

    public static void clearCompanyData() {
        // Closes databases and empties the app, buddy and team caches in memory; database files on
        // disk stay until deleteDatabases is called.
        DbManager.closeAll();

        AppManager.clear();
        BuddyManager.getInstance().clearCache();
        TeamManager.getInstance().clear();
    }

    /**
     * Wipes the permission preference file holding the encrypted switch-type keys.
     */
    public static void clearAccountPrefs() {
        SharedPreferences.Editor editor = getPermissionPrefs().edit();
        editor.clear();
        editor.commit();
    }

    public static void clearSettingsPrefs() {
        // Wipes the apply preference file, including the "userApply" count.
        SharedPreferences.Editor preferences = getApplyPrefs().edit();
        preferences.clear();
        preferences.commit();
    }

    /**
     * Unlike loadPermissions, the body is encrypted with AesHelper's default key, "AES" is
     * appended to the URL and the reply goes through decryptSecondKey. Every failure ends quietly
     * with no callback. Example: a body whose friendApplyNotify array has 3 entries saves 3 and
     * broadcasts; a body without the field saves 0; a null body saves nothing and sends no
     * broadcast.
     */
    public static void refreshUserApplyCount() {


        StringBuffer url = new StringBuffer(ServerUrls.getFriendApplyNotifyUrl());
        String strParam = "{userAccount: '" + getAccount() +
                "',}";
        String encryptParam = AesHelper.encrypt(strParam);
        NimHttpClient.getInstance().post(url.append("AES").toString(), null, encryptParam, new NimHttpClient.ResponseCallback() {
            @Override
            public void onResponse(String response, int errorCode, String errorMsg) {
                if (response == null) {
                    return;
                }
                try {
                    // A reply that fails to decrypt becomes an empty string, and parsing it throws
                    // a JSONException, which the catch below logs.
                    response = AesHelper.decryptSecondKey(response);
                    recordEvent("登录加载用户请求数据", response + "/" + errorCode + "/" + errorMsg);
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("msgCode") != 200) {
                        return;
                    }

                    if (!obj.isNull("body")) {
                        JSONObject body = obj.optJSONObject("body");


                        if (body.has("friendApplyNotify")) {
                            JSONArray friendApply = body.optJSONArray("friendApplyNotify");
                            // A present but null friendApplyNotify makes optJSONArray return null;
                            // the resulting exception is caught below and no count is saved.
                            saveUserApplyCount(friendApply.length());
                        } else {
                            saveUserApplyCount(0);
                        }

                        //广播通知
                        NimApplication.getInstance().sendBroadcast(new Intent("COM.SFIM.PUNINFO.USERAPPLY"));
                    }

                } catch (Exception e) {
                    Logger2.error(AccountManager.class, "json parse exception.", e);
                }

            }
        });
    }
}
