/*
 * Builds ConfirmDialog instances with the same wiring each time: the title and message are each
 * hidden when empty, and the positive and negative buttons dismiss the dialog before notifying the
 * caller. buttonListener adapts ConfirmCallback users to DialogButtonListener and tolerates a null
 * callback. The session variants use the avatar-bearing constructor. showWarningDialog uses a
 * one-button warning layout sized to 90% of the screen width. The wrapper returned by build holds
 * one dialog so the caller can show it later.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;

public class ConfirmDialog2 {

    /**
     * The single dialog this wrapper shows, set once by the private constructor.
     */
    private final ConfirmDialog dialog;

    private ConfirmDialog2(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /**
     * A confirm dialog (confirm and cancel buttons) for callback, not yet shown.
     */
    public static ConfirmDialog2 build(Context context, CharSequence title, CharSequence content,
                                       boolean cancelable, ConfirmCallback callback) {
        // Passes null button texts, so ConfirmDialog falls back to its ok and cancel strings.
        return new ConfirmDialog2(createDialog(context, title, content, cancelable, callback));
    }

    public static void showConfirmDialog(Context context, CharSequence title, CharSequence content,
                                         boolean cancelable, ConfirmCallback callback) {
        // Builds the dialog and shows it at once, without returning a handle to the caller.
        createDialog(context, title, content, cancelable, callback).show();
    }

    /** A forward confirmation showing the target session's avatar, shown at once. */
    public static void showConfirmDialog(Context context, CharSequence title, CharSequence content,
                                         boolean cancelable, ConfirmCallback callback,
                                         SessionTypeEnum sessionType, String sessionId) {
        // Goes through the seven-argument createSessionDialog, which labels the positive button
        // with forward_save and leaves the negative button on the cancel default.
        createSessionDialog(context, title, content, cancelable, buttonListener(callback), sessionType, sessionId).show();
    }

    /**
     * The positive button maps to onConfirm and the negative button to onCancel. A null callback
     * makes both clicks just close the dialog.
     */
    private static DialogButtonListener buttonListener(final ConfirmCallback callback) {
        return new DialogButtonListener() {
            @Override
            public void onNegativeClick() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onPositiveClick() {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        };
    }

    public static ConfirmDialog createDialog(Context context, CharSequence title, CharSequence content,
                                             boolean cancelable, final ConfirmCallback callback) {
        return createDialog(context, title, content, null, null, cancelable, buttonListener(callback));
    }

    public static ConfirmDialog createDialog(Context context, CharSequence title, CharSequence content, CharSequence strPos, CharSequence strNeg,
                                             boolean cancelable, final DialogButtonListener listener) {
        // Uses the default-layout constructor, so the setters below only store values until the
        // dialog is created.
        final ConfirmDialog dialog = new ConfirmDialog(context);

        // Dismisses before notifying, so the dialog is already closing when the listener runs,
        // even if the listener throws.
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onPositiveClick();
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onNegativeClick();
            }
        };

        // An empty title hides the title section; otherwise setTitle stores the text and makes the
        // section visible.
        if (TextUtils.isEmpty(title)) {
            dialog.setTitleVisible(false);
        } else {
            dialog.setTitle(title);
        }

        // An empty message hides the message view instead of leaving a blank line.
        if (TextUtils.isEmpty(content)) {
            dialog.setMessageVisible(false);
        } else {
            dialog.setMessage(content);
        }

        // Null strPos or strNeg fall back to the ok and cancel strings. setNegativeButton turns
        // showNegative on, so the negative button and its divider are shown.
        dialog.setPositiveButton(strPos, positiveListener);
        dialog.setNegativeButton(strNeg, negativeListener);
        dialog.setCancelable(cancelable);

        return dialog;
    }


    /**
     * Same wiring as createDialog but with the session constructor, so onCreate also shows the
     * target session's avatar.
     */
    public static ConfirmDialog createSessionDialog(Context context, CharSequence title, CharSequence content, CharSequence strPos, CharSequence strNeg,
                                             boolean cancelable, final DialogButtonListener listener, SessionTypeEnum sessionType, String sessionId) {
        final ConfirmDialog dialog = new ConfirmDialog(context, sessionType, sessionId);

        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onPositiveClick();
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onNegativeClick();
            }
        };

        if (TextUtils.isEmpty(title)) {
            dialog.setTitleVisible(false);
        } else {
            dialog.setTitle(title);
        }

        if (TextUtils.isEmpty(content)) {
            dialog.setMessageVisible(false);
        } else {
            dialog.setMessage(content);
        }

        dialog.setPositiveButton(strPos, positiveListener);
        dialog.setNegativeButton(strNeg, negativeListener);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    public static ConfirmDialog createDialog(Context context, CharSequence title, CharSequence content,
                                             boolean cancelable, final DialogButtonListener listener) {
        return createDialog(context, title, content, null, null, cancelable, listener);
    }
    
    public static ConfirmDialog createSessionDialog(Context context, CharSequence title, CharSequence content,
                                                    boolean cancelable, final DialogButtonListener listener, SessionTypeEnum sessionType, String sessionId) {
        // The positive button reads forward_save, and the negative button falls back to the cancel
        // string.
        return createSessionDialog(context, title, content, context.getString(R.string.forward_save), null, cancelable, listener, sessionType, sessionId);
    }

    public static void showWarningDialog(Context context, CharSequence title, CharSequence content, CharSequence confirmText,
                                         boolean cancelable, int positiveColor, final View.OnClickListener listener) {

        // This constructor inflates the warning layout at once. No negative button is configured,
        // so showNegative stays false and onCreate sets up only the positive button.
        final ConfirmDialog dialog = new ConfirmDialog(context, R.layout.easy_alert_warning, R.style.dialog_default_style);

        if (TextUtils.isEmpty(title)) {
            dialog.setTitleVisible(false);
        } else {
            dialog.setTitle(title);
        }

        if (TextUtils.isEmpty(content)) {
            dialog.setMessageVisible(false);
        } else {
            dialog.setMessage(content);
        }
        dialog.setCancelable(cancelable);

        // An empty confirmText becomes the i_know string. The -1E08F size keeps the layout's text
        // size, while positiveColor is used as passed.
        if (TextUtils.isEmpty(confirmText)) {
            confirmText = context.getString(R.string.i_know);
        }

        dialog.setPositiveButton(confirmText, positiveColor, -1E08F, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        // Narrows the full-screen window to 90% of the screen width; for example, 1080 pixels
        // gives (int) 972.0 = 972.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getScreenWidth() * 0.9);
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }


    public static ConfirmDialog createConfirmDialog(Context context, CharSequence title, CharSequence content,
                                                    boolean cancelable, final DialogButtonListener listener) {
        // Only the positive label changes, to the confirm string; the negative button uses the
        // cancel default.
        return createDialog(context, title, content, context.getString(R.string.confirm), null, cancelable, listener);
    }

    /**
     * Called after the dialog has been dismissed. createDialog and createSessionDialog call it
     * without a null check, so a listener is required there.
     */
    public interface DialogButtonListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    /** Confirm / cancel callbacks of the dialogs built from a ConfirmCallback. */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Adds no methods to ConfirmCallback, so an implementation can be passed wherever a
     * ConfirmCallback is taken.
     */
    public interface Listener extends ConfirmCallback {
    }

    public interface OnActionListener extends ConfirmCallback {
    }

    public interface OnDialogClickListener extends ConfirmCallback {
    }
}
