/*
 * Asks the input method service to show or hide the soft keyboard, always through the activity's
 * currently focused view; it returns quietly when the activity, the service or a focused view is
 * missing.
 */
package com.zenrinex.baselibrary.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows or hides the soft keyboard for the activity's focused view. */
public class KeyboardHelper {

    public static void toggleSoftInput(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no view to show the keyboard for and no window token to
        // hide it from, so the call is dropped.
        if (imm == null || focus == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
