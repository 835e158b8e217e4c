package evvirel.commons.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;

/**
 * A concrete implementation of {@link DialogFactory} based on
 * {@link AlertDialog}.
 * <p/>
 * The main usage is to show a {@link AlertDialog} with a title,
 * a message, and a list of options accordingly.
 *
 * @see DialogFactory
 * @see AlertDialogs#showDialog(Context, String, String, String[], DialogInterface.OnClickListener, boolean, boolean)
 * @see AlertDialogs#themeLocked
 */
public class AlertDialogProvider extends DialogFactory {

    /**
     * Intercept buttons clicked event for {@link AlertDialog} instance.
     * The internal handler is replaced by one that only forwards
     * button clicks to their listeners.
     *
     * @param dialog the {@link Dialog} need to intercept buttons clicks
     * @return the {@code dialog} instance
     */
    public static AlertDialog interceptButtonClicks(AlertDialog dialog) {
        // Reaches the private field mAlert of AlertDialog, then the mHandler field of the object
        // it holds. A missing field or denied access is rethrown as an unchecked RuntimeException.
        try {
            Field field1 = AlertDialog.class.getDeclaredField("mAlert");
            field1.setAccessible(true);

            Object object = field1.get(dialog);
            Field field2 = object.getClass().getDeclaredField("mHandler");
            field2.setAccessible(true);

            // The new handler acts only on the three button codes and ignores every other message,
            // so a button click runs the listener and nothing else. msg.obj is cast to the
            // listener for those codes.
            field2.set(object, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DialogInterface.BUTTON_POSITIVE:
                        case DialogInterface.BUTTON_NEGATIVE:
                        case DialogInterface.BUTTON_NEUTRAL:
                            ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                            break;
                    }
                }
            });

            return dialog;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Dialog createDialog(Context context, String title, String message, String[] items, DialogInterface.OnClickListener listener, boolean intercept, DialogConfigurer configurer) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        if (title != null) {
            dialogBuilder.setTitle(title);
        }

        if (message != null) {
            dialogBuilder.setMessage(message);
        }

        // Button texts map by index: 0 is positive, 1 negative, 2 neutral. Further entries are
        // ignored, and an empty array gives no buttons. All buttons share one listener, which
        // tells them apart by the which argument.
        if (items != null) {
            if (items.length >= 1) {
                dialogBuilder.setPositiveButton(items[0], listener);
            }

            if (items.length >= 2) {
                dialogBuilder.setNegativeButton(items[1], listener);
            }

            if (items.length >= 3) {
                dialogBuilder.setNeutralButton(items[2], listener);
            }
        }

        AlertDialog dialog = dialogBuilder.create();

        // The configurer runs on the created dialog before show().
        if (configurer != null) {
            configurer.configure(dialog);
        }

        dialog.show();

        // Interception is applied only after the dialog has been shown.
        return intercept ? interceptButtonClicks(dialog) : dialog;
    }

}
