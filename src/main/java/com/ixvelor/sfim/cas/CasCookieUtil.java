/*
 * Keeps login cookies in step between the app's HTTP helpers and the WebView cookie store. It also
 * persists the last CAS login response body in shared preferences. syncCookies hands the cookie
 * list to AppHelper and CookieHolder and wipes the WebView store. It then writes the saved CASTGC
 * cookie for the microservice domain, and each CookieHolder cookie for its own domain.
 */
package com.ixvelor.sfim.cas;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.kymjs.rxvolley.http.CookieHolder;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.utils.AppHelper;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class CasCookieUtil {
    public static void syncCookies(Context context, List<Cookie> cookies) {
        AppHelper.setCookies(cookies);
        CookieHolder.setCookies(cookies);

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        cookieSyncManager.startSync();

        // 删除所有Cookie
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);

        // 将保存的CASTGC写入微服务域名
        String host = CurrentOperatorHolder.current.getMicroServiceDomin();
        CasSessionManager sessionManager = new CasSessionManager(context);
        List<Cookie> savedCookies = sessionManager.getSavedCookies();
        // Of the saved cookies, only the one named CASTGC is copied, and it is bound to the
        // microservice host rather than to its own domain.
        if (savedCookies != null && !savedCookies.isEmpty()) {
            for (Cookie cookie : savedCookies) {
                if (cookie.getName().equals("CASTGC")) {
                    CookieManager.getInstance().setCookie(host, formatCookie(cookie, host));
                }
            }
        }

        List<Cookie> libCookies = CookieHolder.getCookies();
        if (libCookies != null && !libCookies.isEmpty()) {
            for (Cookie cookie : libCookies) {
                CookieManager.getInstance().setCookie(cookie.getDomain(), formatCookie(cookie,
                        cookie.getDomain()));
            }
        }

        // Flushes the cookies written above through the sync manager started at the top.
        cookieSyncManager.sync();
    }

    /**
     * Example: name CASTGC, value TGT-1 and domain h.test give "CASTGC=TGT-1; Domain=h.test".
     * Path, expiry and flags are not carried over.
     */
    public static String formatCookie(Cookie cookie, String domain) {
        return String.format("%s=%s; Domain=%s", cookie.getName(), cookie.getValue(), domain);
    }

    /**
     * A null response is ignored and the stored value is kept. commit writes synchronously.
     */
    public static void saveLoginResponse(String response) {
        if (response != null) {
            Context context = NimApplication.getInstance();
            SharedPreferences loginPreference = context.getSharedPreferences(
                    StringUtil.getPrefName("CasLoginResponse"), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = loginPreference.edit();
            editor.putString("casLoginResponse", response);
            editor.commit();
        }
    }

    /**
     * Stores an empty string, because null would be skipped. getLoginResponse then returns the
     * same "" as when nothing was ever saved.
     */
    public static void clearLoginResponse() {
        saveLoginResponse("");
    }

    public static String getLoginResponse() {
        Context context = NimApplication.getInstance();
        SharedPreferences loginPreference = context.getSharedPreferences(
                StringUtil.getPrefName("CasLoginResponse"), Context.MODE_PRIVATE);
        return loginPreference.getString("casLoginResponse", "");
    }
}
