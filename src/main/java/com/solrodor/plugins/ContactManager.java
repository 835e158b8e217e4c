/*
 * Routes JavaScript contact requests to a ContactStore, which is created as a SystemContactStore
 * on first use and then kept. The "search", "save" and "remove" actions parse their arguments on
 * the calling thread, then run the store call on Cordova's thread pool and answer through the
 * callback from there. "save" re-reads the contact by its returned id so JavaScript receives the
 * stored record. Failed saves and removes return error code 0.
 */
package com.solrodor.plugins;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides access to the device contacts.
 */
public class ContactManager extends CordovaPlugin {
    /**
     * Null until the first execute call that gets past the release check; reused afterwards.
     */
    private ContactStore contactStore;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // This runs before the action is inspected, so on such releases every action, even an
        // unknown one, gets error code 5 and returns true.
        if (Build.VERSION.RELEASE.startsWith("1.")) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 5));
            return true;
        }

        if (this.contactStore == null) {
            this.contactStore = new SystemContactStore(cordova);
        }


        if (TextUtils.equals(action, "search")) {//查询
            // Arguments are read before the task is queued, so a malformed argument throws
            // JSONException back to Cordova instead of failing on the pool thread.
            final JSONArray conditions = args.getJSONArray(0);
            final JSONObject options = args.getJSONObject(1);
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    JSONArray res = contactStore.search(conditions, options);
                    callbackContext.success(res);
                }
            });
            return true;
        } else if (TextUtils.equals(action, "save")) {//更新
            final JSONObject contact = args.getJSONObject(0);
            this.cordova.getThreadPool().execute(new Runnable() {

                public void run() {
                    JSONObject res = null;
                    // A null id means the save failed, which leaves res null and yields error 0.
                    String contactId = contactStore.save(contact);
                    if (contactId != null) {
                        try {
                            // A JSON failure while re-reading is only logged; res stays null, so
                            // the caller also gets error 0.
                            res = contactStore.getContactById(contactId);
                        } catch (JSONException e) {
                            Log.e("Contact Query", "JSON fail.", e);
                        }
                    }
                    if (res != null) {
                        callbackContext.success(res);
                    } else {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 0));
                    }
                }
            });
            return true;
        } else if (TextUtils.equals(action, "remove")) {//删除
            final String contactId = args.getString(0);
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    // false from the store is reported as error 0, not as an empty success.
                    boolean res = contactStore.remove(contactId);
                    if (res) {
                        callbackContext.success();
                    } else {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 0));
                    }

                }
            });
            return true;
        }

        // Returning false tells Cordova the action is unknown.
        return false;
    }
}
