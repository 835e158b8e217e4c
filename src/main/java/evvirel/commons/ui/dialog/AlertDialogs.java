package evvirel.commons.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import evvirel.commons.ui.theme.ThemeManager;

/**
 * {@link AlertDialogs} provides a fast way to show a dialog
 * with title, message and buttons given as strings or as
 * string resource ids.
 *
 * @see AlertDialogProvider
 */
public abstract class AlertDialogs {

    /**
     * Customizer used in {@link AlertDialogProvider}.
     */
    private static DialogConfigurer customizer;
    /**
     * The flag of whether to clear {@link AlertDialogs#customizer}.
     */
    private static boolean clearCustomizer;
    /**
     * Specified the factory used.
     */
    private static DialogFactory factory = new AlertDialogProvider();
    /**
     * Whether the dark theme setting is left untouched while a dialog is created.
     */
    public static boolean themeLocked = false;

    /**
     * @param context       {@link AlertDialog} instance's {@link Context}
     * @param titleId       {@link AlertDialog} instance's title string id, or -1 for none
     * @param messageId     {@link AlertDialog} instance's message string id, or -1 for none
     * @param items         the ids of buttons arrays for {@link AlertDialog} instance
     * @param clickListener {@link AlertDialog} button event listener
     * @param cancelable    flag to indicate whether the return button can stop the presentation
     *                      of {@link Dialog} instance.
     * @param intercept     flag to indicate whether to intercept the button click events.
     * @return a {@link AlertDialog} instance
     * @see AlertDialogs#showDialog(Context, String, String, String[], DialogInterface.OnClickListener, boolean, boolean)
     */
    public static Dialog showDialogById(Context context, int titleId, int messageId, int[] items, DialogInterface.OnClickListener clickListener, boolean cancelable, boolean intercept) {
        // -1 means no title or no message. Every id in items is resolved with getString, so an
        // unknown id throws Resources.NotFoundException.
        String[] buttons = null;

        String title = titleId != -1 ? context.getString(titleId) : null;
        String message = messageId != -1 ? context.getString(messageId) : null;

        if (items != null) {
            buttons = new String[items.length];

            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = context.getString(items[i]);
            }
        }

        return showDialog(context, title, message, buttons, clickListener, cancelable, intercept);
    }

    /**
     * @param context       {@link AlertDialog} instance's {@link Context}
     * @param title         {@link AlertDialog} instance's title
     * @param message       {@link AlertDialog} instance's message
     * @param items         the buttons text for {@link AlertDialog} instance
     * @param clickListener {@link AlertDialog} button event listener
     * @param cancelable    flag to indicate whether the return button can stop the presentation
     *                      of {@link Dialog} instance.
     * @param intercept     flag to indicate whether to intercept the button click events.
     * @return a {@link AlertDialog} instance
     * @see AlertDialogs#showDialogById(Context, int, int, int[], DialogInterface.OnClickListener, boolean, boolean)
     */
    public static Dialog showDialog(Context context, String title, String message, String[] items, DialogInterface.OnClickListener clickListener, boolean cancelable, boolean intercept) {
        // The current dark setting is saved first. Unless themeLocked is set, dark mode is forced
        // off while the factory builds and shows the dialog, then the saved value is put back.
        boolean savedDarlkMode = ThemeManager.isDarkTheme(context);

        if (!themeLocked) {
            // always disable dark mode
            ThemeManager.setDarkTheme(context, false);
        }

        // The customizer is read per call. It is cleared only when clearCustomizer is true, which
        // makes it one-shot.
        Dialog dialog = factory.createDialog(context, title, message, items, clickListener, intercept, takeCustomizer());

        // The factory has already shown the dialog, so cancelable is applied to a visible dialog.
        dialog.setCancelable(cancelable);

        if (!themeLocked) {
            // Restores the value saved before creation rather than forcing dark mode back on.
            ThemeManager.setDarkTheme(context, savedDarlkMode);
        }

        return dialog;
    }

    /**
     * Take out the current {@link DialogConfigurer}.
     * <p/>
     * {@link AlertDialogs#customizer} is set to {@code null}
     * if and only if the {@link AlertDialogs#clearCustomizer}
     * is set to {@code true}.
     *
     * @return current {@link DialogConfigurer}
     * @see AlertDialogProvider#createDialog(Context, String, String, String[], DialogInterface.OnClickListener, boolean, DialogConfigurer)
     */
    private static DialogConfigurer takeCustomizer() {
        // When clearCustomizer is true, only the first dialog after the customizer is set receives
        // it. Later calls get null until it is set again.
        DialogConfigurer tmp = customizer;

        if (clearCustomizer) {
            customizer = null;
        }

        return tmp;
    }

}
