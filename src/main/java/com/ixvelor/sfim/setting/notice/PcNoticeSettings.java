/*
 * Stores a per-account on/off flag through PreferenceUtil under account + "PCNotice" and "ENABLE",
 * writing "1" or "0".
 */
package com.ixvelor.sfim.setting.notice;

import android.content.Context;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.utils.PreferenceUtil;

public class PcNoticeSettings {

    public static void setPcNoticeEnabled(Context context, boolean enabled) {
        String myaccount = AccountManager.getAccount();
        PreferenceUtil.putString(context, enabled ? myaccount + "PCNotice" : myaccount + "PCNotice", "ENABLE", enabled ? "1" : "0");
    }

    public static boolean isPcNoticeEnabled(Context context) {
        String myaccount = AccountManager.getAccount();
        String value = PreferenceUtil.getString(context, myaccount + "PCNotice", "ENABLE");
        return parseEnabledValue(value);
    }

    /**
     * Anything but "0", including no stored value, counts as enabled, so the flag defaults to on.
     */
    private static boolean parseEnabledValue(String value) {
        return value == null || !value.equals("0");
    }
}
