/*
 * Maps the device's default locale to a short language code and reads an HTTP response entity into
 * one string.
 */
package com.ixvelor.sfim.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class LocaleUtils {

    public static final String TAG = "s";

    /**
     * Chinese resolves by country to tw or hk, English to en, and every other case, including
     * Chinese with any other country, falls back to cn; e.g. zh_TW gives tw, fr_FR gives cn.
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        // Lowercased so the comparisons with tw and hk match the usual uppercase country codes.
        String country = locale.getCountry().toLowerCase();
        String res = "cn";
        if ("zh".equals(lang)) {
            if (TextUtils.equals(country, "tw")) {
                res = "tw";
            } else if (TextUtils.equals(country, "hk")) {
                res = "hk";
            }
        } else if ("en".equals(lang)) {
            res = "en";
        }
        return res;
    }

    public static String readResponseBody(HttpResponse httpResponse) {
        String conBody = "";
        if(httpResponse == null)
            return conBody;
        HttpEntity httpEntity = httpResponse.getEntity();
        try {
            InputStream is = httpEntity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            // readLine strips line terminators, so lines are joined with no separator; any
            // exception, including one from a null entity, is logged and whatever was read so far
            // is returned.
            while ((inputLine = br.readLine()) != null) {
                conBody += inputLine;
            }

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return  conBody;
    }
}
