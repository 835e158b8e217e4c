/*
 * Tracks the network country ISO code and notifies NetworkChangeCallback objects when it changes.
 * The inner NetworkBroadcastReceiver handles connectivity broadcasts. When an available network
 * exists, it reads the country and operator from TelephonyManager and compares the country with
 * the value stored on its outer listener. The callback list and the last country live on the
 * listener object, which the receiver reaches through its listener field.
 */
package com.ixvelor.sfim.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 监听手机网络提供商变化
 */

public class NetworkChangeListener {
    /**
     * Static, so the value is shared by all instances of the listener.
     */
    private static Context appContext;// 上下文
    private String countryIso;// 国家标识
    private List<NetworkChangeCallback> callbacks;


    /**
     * 网络变化广播接收类
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {
        NetworkChangeListener listener;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity-change broadcasts are handled.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                // Without an available active network nothing is read or stored, so the last known
                // country survives a disconnect.
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {// 有网络
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String countryIso = tm.getNetworkCountryIso();
                    String networkOperator = tm.getNetworkOperator();
                    // Callbacks fire only when a new, non-empty country code differs from the
                    // stored one, ignoring case. A changed code is stored only after every callback
                    // has run; the first code seen is stored directly.
                    if (!TextUtils.isEmpty(countryIso) && listener.countryIso != null &&
                            !listener.countryIso.equalsIgnoreCase(countryIso)) {
                        // Size is read once, so callbacks added while the loop runs are not called
                        // in this pass.
                        int size = listener.callbacks.size();
                        for (int i = 0; i < size; i++) {
                            listener.callbacks.get(i).onNetworkChanged(countryIso, networkOperator);
                        }
                        listener.countryIso = countryIso;
                    } else if (!TextUtils.isEmpty(countryIso) && listener.countryIso == null) {
                        listener.countryIso = countryIso;
                    }
                }
            }
        }
    }
}
