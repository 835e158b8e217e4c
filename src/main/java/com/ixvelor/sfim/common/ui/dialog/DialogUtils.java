/*
 * Static shortcuts that forward to LoadingDialog, so every caller shows or closes the same single
 * app-wide loading dialog.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.content.Context;

/**
 * Shows and closes the shared {@link LoadingDialog}.
 */
public class DialogUtils {

    public static void showLoadingDialog(Context context, String message, boolean cancelable) {
        LoadingDialog.show(context, message, cancelable);
    }

    public static void cancelLoadingDialog() {
        LoadingDialog.dismiss();
    }
}
