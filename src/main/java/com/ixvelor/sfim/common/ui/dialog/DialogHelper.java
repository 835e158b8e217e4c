/*
 * Creates a full-screen dialog around a given view. When the dialog is not cancelable, releasing
 * the back key closes both the dialog and its host activity.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.ixvelor.fslinker.R;

public class DialogHelper {

    public static Dialog createFullScreenDialog(final Activity activity, View contentView, boolean canceledOnTouchOutside, boolean cancelable) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        dialog.setContentView(contentView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Only non-cancelable dialogs get this key listener, so the user can still leave the
        // screen with the back key. Returning false leaves the key event unconsumed.
        if (!cancelable) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        activity.finish();
                    }
                    return false;
                }
            });
        }
        return dialog;
    }
}
