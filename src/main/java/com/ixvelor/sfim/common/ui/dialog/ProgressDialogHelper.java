/*
 * More forwarders to LoadingDialog. Because the dialog is one static instance, a dialog opened
 * here is also closed by DialogUtils.cancelLoadingDialog, and the other way round.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.content.Context;

/**
 * Shows and closes the shared {@link LoadingDialog}.
 */
public class ProgressDialogHelper {

    /**
     * Always cancelable; the same as the three-argument form with true.
     */
    public static void showProgressDialog(Context context, String message) {
        LoadingDialog.show(context, message, true);
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        LoadingDialog.show(context, message, cancelable);
    }

    public static void dismissProgressDialog() {
        LoadingDialog.dismiss();
    }

    public static boolean isShowing() {
        return LoadingDialog.isShowing();
    }
}
