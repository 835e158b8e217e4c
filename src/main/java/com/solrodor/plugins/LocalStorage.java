package com.solrodor.plugins;

import com.ixvelor.sfim.utils.PreferenceUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores string values under keys in the "finance" preference file.
 */
public class LocalStorage extends CordovaPlugin {

    /**
     * Executes the request.
     * <p>
     * This method is called from the WebView thread. To do a non-trivial amount of work, use:
     * cordova.getThreadPool().execute(runnable);
     * <p>
     * To run on the UI thread, use:
     * cordova.getActivity().runOnUiThread(runnable);
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("save")) {

            String key = args.getString(0);
            String value = args.getString(1);

            boolean success = PreferenceUtil.putString(cordova.getActivity(), "finance", key, value);

            if (success) {
                callbackContext.success();
                return true;
            }
            // A failed write reports an empty error message.
            callbackContext.error("");
            return true;
        }

        if (action.equals("get")) {

            String key = args.getString(0);

            String value = PreferenceUtil.getString(cordova.getActivity(), "finance", key);

            // A missing key and a deleted key both read back as "".
            callbackContext.success(value == null ? "" : value);
            return true;
        }

        if (action.equals("delete")) {

            String key = args.getString(0);

            // Delete writes an empty string instead of removing the key.
            boolean success = PreferenceUtil.putString(cordova.getActivity(), "finance", key, "");

            if (success) {
                callbackContext.success();
                return true;
            }
            callbackContext.error("");
            return true;
        }
        // Unknown actions return true without sending any callback.
        return true;
    }
}
