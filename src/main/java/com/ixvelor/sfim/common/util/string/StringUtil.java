/*
 * Groups text helpers used around the app. The blank-related methods share isBlankChar, which
 * accepts both Java whitespace and Unicode space characters. Full-width spaces are therefore
 * trimmed where String.trim would keep them. The length helpers give either a count by code point
 * or a weighted count for input limits. The file-name helpers fall back to FileNameHelper's MD5
 * when a URL has no usable last segment, and getPrefName needs NimApplication's instance to exist.
 */
package com.ixvelor.sfim.common.util.string;

import android.text.TextUtils;

import com.ixvelor.sfim.NimApplication;

import java.util.UUID;

/**
 * Text helpers of the app: emptiness checks, weighted text lengths for input limits, file and
 * preference names, plain text of message content.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // True for null, empty, or text made only of blanks.
        return isEmpty(trimBlank(s));
    }

    /** Null-safe trim. */
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** Trims blanks, including full-width spaces, from both ends. */
    public static String trimBlank(String s) {
        if (s == null) {
            return "";
        }
        int start = 0;
        int end = s.length();
        while (start < end && isBlankChar(s.charAt(start))) {
            start++;
        }
        // This loop stops at start, so text made only of blanks gives "".
        while (end > start && isBlankChar(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }

    private static boolean isBlankChar(char c) {
        // isSpaceChar adds no-break spaces such as U+00A0, which isWhitespace leaves out;
        // isWhitespace adds tabs and line breaks.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** Number of characters as the user sees them (an emoji counts once). */
    public static int countChars(String s) {
        // A character outside the Basic Multilingual Plane, stored as a surrogate pair, counts
        // once here but twice in length().
        return s == null ? 0 : s.codePointCount(0, s.length());
    }

    /** Weighted length for input limits: ASCII counts 1, any other character 2. */
    public static int countLength(String s) {
        if (s == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            // The count goes by UTF-16 unit, so "ab中" gives 1 + 1 + 2 = 4, and a surrogate-pair
            // character counts 4.
            len += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return len;
    }

    /** A progress fraction (0..1) as a whole percentage, e.g. 0.42 gives "42%". */
    public static String formatProgress(float progress) {
        float p = Math.max(0f, Math.min(1f, progress));
        // The fraction is clamped and then truncated: 0.999 gives "99%", -0.2 gives "0%" and 1.5
        // gives "100%".
        return (int) (p * 100) + "%";
    }

    /** A stable local file name for a URL: the MD5 of the URL. */
    public static String toFileName(String url) {
        String md5 = FileNameHelper.md5Hex(url);
        // A null hash becomes "" so callers never get null.
        return md5 == null ? "" : md5;
    }

    /** The last path segment of a URL without its query, or its MD5 when that is empty. */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? toFileName(url) : name;
    }

    /** A random name of 32 hex digits. */
    public static String randomName() {
        // The UUID text has 36 characters with four hyphens, so removing the hyphens leaves 32.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Name of a preference file of this app, prefixed with the package name. */
    public static String getPrefName(String name) {
        return NimApplication.getInstance().getPackageName() + "_" + name;
    }

    /** The text with trailing blank lines and spaces removed. */
    public static String processText(String text) {
        if (text == null) {
            return "";
        }
        int end = text.length();
        // Only the end is trimmed; leading blanks and indentation stay.
        while (end > 0 && isBlankChar(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /** Message content without markup tags and with the common entities decoded. */
    public static String getPlainText(String content) {
        if (content == null) {
            return "";
        }
        // Tags are removed before the entities are decoded, and &amp; is decoded last, so
        // "&amp;lt;" becomes "&lt;" and not "<".
        return content.replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

}
