package com.ixvelor.sfim.common.util.sys;

import android.content.Context;

/**
 * Short Toast, same as {@link ToastUtil#showToast(Context, CharSequence)}.
 */
public class ToastHelper {

    public static void showToast(Context context, CharSequence text) {
        ToastUtil.showToast(context, text);
    }
}
