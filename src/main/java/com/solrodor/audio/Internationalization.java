/*
 * A Cordova plugin that answers the internationalization action with the object built by
 * createMessage, which only logs a debug line and adds no keys, so the result is an empty JSON
 * object.
 */
package com.solrodor.audio;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.util.Logger2;

public class Internationalization extends CordovaPlugin {
    private static final String TAG = "Internationalization";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callback) throws JSONException {
        if ("internationalization".equalsIgnoreCase(action)) {

            callback.success(createMessage());
        }
        // Returns true for every action, but only internationalization receives a result.
        return true;
    }

    private JSONObject createMessage() {
        JSONObject result = new JSONObject();
        try {
            Log.d(TAG, "getMessage");
        } catch (Exception e) {
            Logger2.error(Internationalization.class, "Exception.", e);
        }
        return result;
    }
}
