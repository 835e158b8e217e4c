/*
 * String helpers for building and cleaning request URLs, built on android.net.Uri.
 */
package com.veldetra.core.manifest.http;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {

    /** "scheme://host[:port]" of url, or url itself when it has no host. */
    public static String getHost(String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getHost())) {
            return url;
        }
        String root = uri.getScheme() + "://" + uri.getHost();
        return uri.getPort() == -1 ? root : root + ":" + uri.getPort();
    }

    /** Percent-encodes what is not allowed in a URL (spaces, non-ASCII), keeping its structure. */
    public static String encodeUrl(String url) {
        // Characters in the second argument are left as they are; because '%' is kept, "a%20b"
        // stays unchanged while "a b" becomes "a%20b".
        return Uri.encode(url, ":/?#[]@!$&'()*+,;=%~");
    }

    /** Appends the query string to url with "?" or "&"; an empty query leaves url unchanged. */
    public static String buildGetUrl(String url, String query) {
        String encoded = encodeUrl(url);
        if (TextUtils.isEmpty(query)) {
            return encoded;
        }
        // The URL is encoded but the query is appended exactly as given.
        return encoded + (encoded.contains("?") ? "&" : "?") + query;
    }

    /** Trims url and collapses repeated slashes after the "scheme://" part. */
    public static String normalizeUrl(String url) {
        String u = url.trim();
        int start = u.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = u.indexOf('?');
        if (end < 0) {
            end = u.length();
        }
        String path = u.substring(start, end).replaceAll("/{2,}", "/");
        return u.substring(0, start) + path + u.substring(end);
    }
}
