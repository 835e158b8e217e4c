/*
 * Keeps a process-wide, in-memory cookie jar with one map per host. saveCookies reads the
 * Set-Cookie headers of a finished connection, merges their name/value pairs into that host's
 * existing map and stores the map back. getCookieHeader joins a host's pairs into a Cookie header
 * string. Hosts come from parsing the URL, so http and https URLs for the same host share one
 * entry.
 */
package com.veldetra.core.manifest.http;

import com.sf.gather.log.Logger2;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CookieStore {

    static final String TAG = "b";

    /**
     * Points at the map last filled by saveCookies, which is the same object held in cookieJar for
     * that host.
     */
    public static HashMap<String, String> currentCookies = new HashMap<>();

    // host = {a=b; c=d; }
    static Map<String, HashMap<String, String>> cookieJar = new HashMap<>();

    /**
     * 返回制定host的cookie，拼装为Header的格式
     */
    public static Object getCookieHeader(String pageHost) {
        // Stays empty when the host has no cookies or its URL cannot be parsed.
        String ret = "";
        try {
            pageHost = getHost(pageHost);
            HashMap<String, String> cook = cookieJar.get(pageHost);
            if (cook != null && cook.size() > 0) {
                Iterator<Map.Entry<String, String>> it = cook.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    // A HashMap entry prints as key=value, so {a=b, c=d} becomes "a=b;c=d;" with a
                    // trailing semicolon.
                    ret += it.next().toString() + ";";
                }
            }
        } catch (Exception ex) {
            Logger2.error(TAG, ex.toString());
        }
        return ret;
    }

    public static void saveCookies(HttpURLConnection httpConnection) {
        String pageHost = httpConnection.getURL().toString();
        // Starts from the host's stored map, so earlier cookies are kept and a cookie with the
        // same name is overwritten.
        currentCookies = getStoredCookies(pageHost);
        if (currentCookies == null) {
            currentCookies = new HashMap<String, String>();
        }
        String headerName = null;
        // Index 0 is skipped because HttpURLConnection reports the status line there with a null
        // key; the loop stops at the first later null key.
        int i = 1;
        try {
            while ((headerName = httpConnection.getHeaderFieldKey(i)) != null) {
                if (headerName.equalsIgnoreCase("set-cookie")) {
                    String cookie = httpConnection.getHeaderField(i);
                    // Drops the attributes after the first ';' (path, expiry and so on), keeping
                    // only name=value.
                    int end = cookie.indexOf(";");
                    if (end >= 0) {
                        cookie = cookie.substring(0, end);
                    }
                    if (cookie != null && !"null".equals(cookie)) {
                        // Limit 2 keeps any '=' inside the value. A cookie with no '=' makes index
                        // 1 throw; the catch logs it and skips the remaining headers and the
                        // storeCookies call.
                        String cookieName = cookie.split("=", 2)[0];
                        String cookieValue = cookie.split("=", 2)[1];
                        currentCookies.put(cookieName, cookieValue);
                    }
                }
                i++;
            }
            storeCookies(currentCookies, pageHost);
        } catch (Exception ex) {
            Logger2.error(TAG, ex.toString());
        }
    }

    public static void storeCookies(HashMap<String, String> cookies, String pageHost) {
        pageHost = getHost(pageHost);
        cookieJar.put(pageHost, cookies);
    }

    private static HashMap<String, String> getStoredCookies(String pageHost) {
        pageHost = getHost(pageHost);
        HashMap<String, String> storedCookies = cookieJar.get(pageHost);
        return storedCookies != null ? storedCookies : null;
    }

    /**
     * A malformed URL yields the empty string, so all such URLs share one jar entry.
     */
    private static String getHost(String url) {
        String host = "";
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            Logger2.error(TAG, e.getMessage());
        }
        return host;
    }

}
