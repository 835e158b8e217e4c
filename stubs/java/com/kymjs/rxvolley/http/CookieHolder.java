package com.kymjs.rxvolley.http;

import android.content.Context;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Stand-in for the cookie store of the app's RxVolley build (shrunk there to
 * com.kymjs.rxvolley.http.b; it has no public name, this one is chosen). Held in memory: the
 * cookies the app sets, and those the server sent back to RxVolley requests. Both are sent on
 * every RxVolley request to a matching host.
 */
public final class CookieHolder {
    private static final List<Cookie> cookies = new ArrayList<>();
    private static final List<Cookie> responseCookies = new ArrayList<>();

    private CookieHolder() {
    }

    /** Nothing to load: cookies live in memory for the life of the process. */
    public static void init(Context context) {
    }

    public static synchronized void setCookies(List<Cookie> list) {
        cookies.clear();
        if (list != null) cookies.addAll(list);
    }

    /** The cookies set with setCookies; never null. */
    public static synchronized List<Cookie> getCookies() {
        return new ArrayList<>(cookies);
    }

    /** The cookies received in RxVolley responses; never null. */
    public static synchronized List<Cookie> getResponseCookies() {
        return new ArrayList<>(responseCookies);
    }

    /** Drops the set cookies, and the received ones too unless keepResponseCookies. */
    public static synchronized void clear(boolean keepResponseCookies) {
        cookies.clear();
        if (!keepResponseCookies) responseCookies.clear();
    }

    static synchronized void received(String host, List<String> setCookieHeaders) {
        for (String header : setCookieHeaders) {
            List<HttpCookie> parsed;
            try {
                parsed = HttpCookie.parse(header);
            } catch (IllegalArgumentException e) {
                continue;
            }
            for (HttpCookie hc : parsed) {
                BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
                c.setDomain(hc.getDomain() != null ? hc.getDomain() : host);
                c.setPath(hc.getPath());
                if (hc.getMaxAge() >= 0) {
                    c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L));
                }
                for (Iterator<Cookie> it = responseCookies.iterator(); it.hasNext(); ) {
                    Cookie old = it.next();
                    if (old.getName().equals(c.getName()) && c.getDomain().equals(old.getDomain())) it.remove();
                }
                responseCookies.add(c);
            }
        }
    }

    static synchronized String cookieHeader(String host) {
        StringBuilder sb = new StringBuilder();
        Date now = new Date();
        List<Cookie> all = new ArrayList<>(cookies);
        all.addAll(responseCookies);
        for (Cookie c : all) {
            if (c.isExpired(now) || !domainMatches(c.getDomain(), host)) continue;
            if (sb.length() > 0) sb.append("; ");
            sb.append(c.getName()).append('=').append(c.getValue());
        }
        return sb.toString();
    }

    private static boolean domainMatches(String domain, String host) {
        if (domain == null || domain.isEmpty()) return true;
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        return host.equalsIgnoreCase(d) || host.toLowerCase().endsWith("." + d.toLowerCase());
    }
}
