/*
 * Reads the carrier name from TelephonyManager and the active connection type from
 * ConnectivityManager. Each method turns every failure into a fixed string instead of throwing.
 */
package com.sf.gather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sf.gather.log.Logger2;

public class NetUtil {

    /** The network operator's name, or "" when there is none or it cannot be read. */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can return null where telephony is absent; that case and a null
            // operator name both give "".
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            Logger2.error("Tag.SfGather", "", e);
            return "";
        }
    }

    /** "wifi", "mobile", another type name in lower case, or "none" without an active network. */
    public static String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // An active network that is not yet connected also counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Any other type keeps its framework name in lower case, so a type named "ETHERNET"
            // becomes "ethernet"; toLowerCase uses the default locale.
            return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase();
        } catch (Exception e) {
            Logger2.error("Tag.SfGather", "", e);
            // A read that throws, such as a SecurityException when the network-state permission is
            // missing, gives "unknown" rather than "none".
            return "unknown";
        }
    }
}
