/*
 * Reports the app's language code to JavaScript as an object {"i18n": code}, taken from
 * LocaleUtils. The codes "hk" and "tw" are both sent as "tn".
 */
package com.solrodor.plugins;

import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.sfim.utils.LocaleUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class Internationalization extends CordovaPlugin {
    private static final String TAG = Internationalization.class.getSimpleName();

    private JSONObject getI18nInfo() {
        JSONObject ret = new JSONObject();
        try {
            String code = LocaleUtils.getLanguageCode();
            // For example, "tw" becomes {"i18n":"tn"}; any other code passes through unchanged.
            if (TextUtils.equals(code, "hk") || TextUtils.equals(code, "tw")) {
                code = "tn";
            }
            ret.put("i18n", code);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // The action name is compared case-insensitively; execute returns true for every action,
        // even when no callback is sent.
        if ("internationalization".equalsIgnoreCase(action)) {
            callbackContext.success(getI18nInfo());
        }

        return true;
    }
}
