/*
 * Lets the web layer show, hide and focus a native input box on the hosting activity, which must
 * be a WebviewCacheActivity, or the casts throw ClassCastException. Each action posts its UI work
 * to the UI thread and answers success right after posting, which may be before that work has run.
 */
package com.solrodor.inputPlugin;

import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.sfim.main.activity.WebviewCacheActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class InputPlugin extends CordovaPlugin {
    private String inputText;
    private CallbackContext callbackContext;
    /**
     * inputText and inputLimit are read by the UI runnable when it runs, so it uses the values
     * from the latest ShowInputBox call.
     */
    private int inputLimit;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (TextUtils.equals(action, "ShowInputBox")) {
            Log.i("InputPlugin", "args=" + args);
            inputText = args.getString(0);
            // The limit arrives as a string, e.g. "200" becomes 200; a non-numeric value throws
            // NumberFormatException, which execute does not catch.
            inputLimit = Integer.parseInt(args.getString(1));
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebviewCacheActivity) cordova.getActivity()).addInputBox(inputText, inputLimit);
                }
            });
        } else if (TextUtils.equals(action, "hideInputBox")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebviewCacheActivity) cordova.getActivity()).removeInputBox();
                    ((WebviewCacheActivity) cordova.getActivity()).hideKeyBoard();
                }
            });
        } else if (TextUtils.equals(action, "setFocusable")) {
            final String focusable = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebviewCacheActivity) cordova.getActivity()).setFocusable(focusable);
                }
            });
        } else {
            // Action names are compared case-sensitively; any other name returns false without
            // answering the callback, which Cordova treats as an invalid action.
            return false;
        }
        this.callbackContext.success();
        return true;
    }

}
