/*
 * Starts a permissions reload through AccountManager and only logs how it ended; nothing is
 * returned or retried, so callers fire execute() and move on.
 */
package com.ixvelor.sfim.common.http;

import android.util.Log;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.RequestCallback2;

import org.json.JSONObject;

/**
 * Refreshes the logged-in user's feature switches (the permissions list AccountManager keeps),
 * run whenever the app comes to the foreground.
 */
public class SwitchProtocol {

    private static final String TAG = "SwitchProtocol";

    /**
     * Returns at once; one of the callbacks below fires later, with either the answer body, an
     * error code or an exception.
     */
    public void execute() {
        AccountManager.loadPermissions(new RequestCallback2() {
            @Override
            public void onSuccess(JSONObject body) {
                Log.i(TAG, "switches refreshed");
            }

            @Override
            public void onError(int errorCode) {
                Log.w(TAG, "switch refresh failed, code " + errorCode);
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "switch refresh failed", e);
            }
        });
    }
}
