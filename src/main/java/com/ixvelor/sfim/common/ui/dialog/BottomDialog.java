/*
 * A dialog that shows a supplied view pinned to the bottom edge of the screen, filling the width
 * and wrapping its height. The cancel flags passed to the constructor are kept and applied in
 * onCreate along with the content view.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixvelor.fslinker.R;

public class BottomDialog extends Dialog {
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private View contentView;

    public BottomDialog(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, R.style.ButtonDialog);
        this.contentView = contentView;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);

        // Bottom gravity and a MATCH_PARENT width make the window span the full screen width along
        // the bottom edge.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The changed attributes only take effect once they are written back to the window.
        window.setAttributes(params);
    }
}
