/*
 * Builds a BottomDialog with a text body and up to two text buttons, and an empty or null label
 * hides that button. Each button first reports BUTTON_POSITIVE or BUTTON_NEGATIVE to the optional
 * listener and then dismisses the dialog. All views and the dialog are created in the constructor,
 * and show and isShowing simply delegate to it.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

public class CommonBottomDialog {
    private BottomDialog dialog;
    private TextView confirmButton;
    private TextView dismissButton;

    /**
     * Resource ids are turned into strings first, so a button is hidden here only when its
     * resource string is empty.
     */
    public CommonBottomDialog(Context context, int contentResId, int positiveResId, int dismissTextResId,
        boolean canCancelable, boolean canceledOnTouchOutside, DialogInterface.OnClickListener actionListener) {
        this(context, context.getString(contentResId), context.getString(positiveResId),
            context.getString(dismissTextResId), canCancelable, canceledOnTouchOutside, actionListener);
    }

    public CommonBottomDialog(Context context, CharSequence content, String positiveText, String dismissText,
        boolean cancelable, boolean canceledOnTouchOutside, final DialogInterface.OnClickListener actionListener) {
        View contentView = View.inflate(context, R.layout.dialog_common_bottom_dialg, null);
        TextView contentTextView = (TextView) contentView.findViewById(R.id.content);
        contentTextView.setText(content);

        confirmButton = (TextView) contentView.findViewById(R.id.confirm_btn);
        if (TextUtils.isEmpty(positiveText)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(positiveText);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // The dialog field is still unset while the constructor builds this
                        // handler, but it is assigned at the end of the constructor, before any
                        // click can arrive.
                        actionListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    // The dialog closes whether or not a listener was given.
                    dialog.dismiss();
                }
            });
        }

        dismissButton = (TextView) contentView.findViewById(R.id.dismiss_btn);
        if (TextUtils.isEmpty(dismissText)) {
            dismissButton.setVisibility(View.GONE);
        } else {
            dismissButton.setText(dismissText);
            dismissButton.setVisibility(View.VISIBLE);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
        }

        // Created last, after both buttons are wired, and it receives the inflated view as its
        // content.
        dialog = new BottomDialog(context, contentView, cancelable, canceledOnTouchOutside);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Takes a colour value, not a resource id, since it goes straight to setTextColor; it also
     * applies when the confirm button is hidden.
     */
    public void setConfirmTextColor(int color) {
        confirmButton.setTextColor(color);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
