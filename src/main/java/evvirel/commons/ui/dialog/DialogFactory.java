package evvirel.commons.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * {@link AlertDialog}'s abstract factory.
 * <p/>
 * This class defines the main usage of the {@link Dialog} factories,
 * that is, to show a {@link AlertDialog} with a title, a message,
 * and a list of options accordingly.
 *
 * @see AlertDialogProvider
 * @see DialogConfigurer
 */
public abstract class DialogFactory {

    /**
     * Create a new {@link Dialog} based on {@link AlertDialog}
     * instance.
     * <p>
     * {@code items} is an array of {@link String} for
     * the three buttons of {@link AlertDialog}. The first
     * item is used for the positive button text, the second
     * for the negative button text, and the third, if
     * specified, for the neutral button text.
     *
     * @param context   the context {@code AlertDialog}'s inflated
     *                  in, normally it would be an instance of some
     *                  subclasses of {@link android.app.Activity}
     * @param title     {@link AlertDialog}'s title, can be null
     * @param message   {@link AlertDialog}'s message body
     * @param items     {@link AlertDialog}'s buttons text
     * @param listener  {@link AlertDialog}'s buttons click event
     *                  listener
     * @param intercept flag of whether to intercept the
     *                  {@link AlertDialog}'s button click events
     * @param customizer customizer for {@code dialog}, for tuning
     *                   the style
     * @return the newly generated {@link AlertDialog} instance
     */
    protected abstract Dialog createDialog(Context context, String title, String message, String[] items, DialogInterface.OnClickListener listener, boolean intercept, DialogConfigurer customizer);

}
