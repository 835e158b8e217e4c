package evvirel.commons.ui.dialog;

import android.app.Dialog;

/**
 * An interface used for configure {@link Dialog} instances
 * before they are shown.
 *
 * @see AlertDialogProvider
 * @see AlertDialogProvider#createDialog(Context, String, String, String[], DialogInterface.OnClickListener, boolean, DialogConfigurer)
 */
public interface DialogConfigurer {

    /**
     * A callback method performed to config {@link Dialog}
     * instances.
     *
     * @param dialog the {@link Dialog} need to config
     */
    void configure(Dialog dialog);

}
