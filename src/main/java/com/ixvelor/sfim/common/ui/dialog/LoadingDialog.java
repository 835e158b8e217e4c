/*
 * Builds and shows one loading dialog entirely in code: a vertical box holding a spinner, a
 * progress line and a message line. All state is static and shared by every caller, and every
 * public entry point is synchronized on the class, so show, dismiss and the update methods always
 * act on whichever dialog was shown last. show always dismisses the earlier dialog first. The
 * update methods write into the text views of the current dialog and do nothing once it has been
 * dismissed.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvelor.sfim.common.util.sys.ScreenUtil;

/**
 * The app-wide loading dialog: a spinner with an optional progress text and message. Only one is
 * shown at a time; showing a new one closes the previous one.
 */
public class LoadingDialog {

    /**
     * The last dialog built by show; null after dismiss or when showing it threw.
     */
    private static Dialog current;
    /**
     * Text views of the current dialog; dismiss clears them, so updates that come later are
     * no-ops.
     */
    private static TextView messageView;
    private static TextView progressView;

    /** Shows a cancelable loading dialog with message (none when empty). */
    public static Dialog show(Context context, String message) {
        return show(context, message, true);
    }

    public static synchronized Dialog show(Context context, String message, boolean cancelable) {
        // Closing any earlier dialog first keeps at most one alive.
        dismiss();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = ScreenUtil.dpToPx(20);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(ScreenUtil.dpToPx(120));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(ScreenUtil.dpToPx(8));
        box.setBackgroundDrawable(bg);
        box.addView(new ProgressBar(context));
        // Starts hidden (see text) and appears only once updateProgress gets a non-empty string.
        progressView = text(context);
        box.addView(progressView);
        messageView = text(context);
        box.addView(messageView);
        // An empty or null message leaves the message line hidden, so the box shows the spinner
        // alone.
        setText(messageView, message);

        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            // The window's own background is made transparent so only the rounded box is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        // Touches outside never close it; when cancelable is true, only the back key does.
        dialog.setCanceledOnTouchOutside(false);
        current = dialog;
        // Showing on a finishing Activity is skipped. current still holds the dialog, but
        // isShowing reports false and a later dismiss clears it.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                current = null;
            }
        }
        // Returned even when it was not shown, so callers can check isShowing on it.
        return dialog;
    }

    /** Closes the shown loading dialog, if any. */
    public static synchronized void dismiss() {
        Dialog dialog = current;
        // The shared fields are reset before the dialog is closed, so they are cleared even if
        // closing throws.
        current = null;
        messageView = null;
        progressView = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // its window is already gone
            }
        }
    }

    public static synchronized boolean isShowing() {
        return current != null && current.isShowing();
    }

    /** Replaces the message of the shown dialog. */
    public static synchronized void updateMessage(String message) {
        if (messageView != null) {
            setText(messageView, message);
        }
    }

    /** Shows a progress text (e.g. "40%") above the message of the shown dialog. */
    public static synchronized void updateProgress(String progress) {
        if (progressView != null) {
            setText(progressView, progress);
        }
    }

    private static TextView text(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, ScreenUtil.dpToPx(8), 0, 0);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /**
     * Hiding on empty keeps the old text in the view but takes its space out of the box.
     */
    private static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
