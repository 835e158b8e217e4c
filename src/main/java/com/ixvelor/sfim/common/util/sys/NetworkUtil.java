/*
 * Answers network questions from ConnectivityManager's active network. getNetworkType(Context)
 * gives its type constant, and the no-argument getNetworkType gives its type name through the
 * application instance. isNetworkAvailable builds on the -1 of the first. A network that exists
 * but is not yet connected counts as none.
 */
package com.ixvelor.sfim.common.util.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvelor.sfim.NimApplication;

/**
 * Network state: whether a connection is up and its ConnectivityManager type.
 */
public class NetworkUtil {

    /** Type of the active connection (ConnectivityManager.TYPE_*), or -1 without one. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** Name of the active connection ("WIFI", "MOBILE" ...), or "" without one. */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(NimApplication.getInstance());
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    public static boolean isNetworkAvailable(Context context) {
        // True for any connected type, Wi-Fi or mobile alike.
        return getNetworkType(context) != -1;
    }

    /** Registers receiver for connectivity changes. */
    @SuppressWarnings("deprecation")
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        // The caller owns this registration and must unregister the receiver from the same
        // context.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A null context, as when the application instance is not yet set, reads as no network.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
