/*
 * Shows or hides the soft keyboard through the InputMethodManager, and does nothing for a null
 * activity or a missing service.
 */
package com.ixvelor.sfim.common.util.sys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for an activity's focused view.
 */
public class KeyboardUtil {

    public static void toggleKeyboard(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (show) {
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // With no focused view there is no target for showSoftInput, so the keyboard is
                // toggled on globally instead.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } else {
            // Hiding needs only a window token, so the decor view's token stands in when no view
            // has focus.
            View view = focus != null ? focus : activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
