/*
 * Shows a small square tip with an icon and a text, then schedules its own dismissal. The listener
 * runs only when the user taps the tip, not when it times out or is closed with back.
 */
package com.ixvelor.sfim.information.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;

/**
 * Image-and-text tip, laid out like DialogHelper.showFinishedDialog. A tap on the tip closes it
 * and tells the listener; without a tap it closes itself after 1500 ms.
 */
public class TipDialogHelper {

    public interface OnDialogClickListener {
        void onDialogClick();
    }

    public static void showTipDialog(Context context, int imgId, String tip,
                                     final OnDialogClickListener listener) {
        // Half the screen width, used for both sides: on a 1080-px-wide screen the tip is 540 by
        // 540.
        int width = (int) (ScreenUtil.getScreenWidth() * 0.5);
        final Dialog dialog = new Dialog(context, R.style.finished_dialog);

        // Inflated without a parent, so the layout's own root size is not applied; the minimum
        // width and the window size set below decide it.
        View view = LayoutInflater.from(context).inflate(R.layout.sharefinished_dialog, null);
        view.setMinimumWidth(width);
        ((ImageView) view.findViewById(R.id.tipIv)).setImageResource(imgId);
        ((TextView) view.findViewById(R.id.tipTv)).setText(tip);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDialogClick();
                }
            }
        });

        // Must come before setContentView, or Android throws when the title feature is requested
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = width;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        dialog.show();

        DelayedHandlerHelper.getHandler(context).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tap or the back key may already have closed the tip within the 1500 ms; this
                // check skips a second dismiss.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1500);
    }
}
