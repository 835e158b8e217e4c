/*
 * Hides the soft keyboard by handing the activity to KeyboardUtil.toggleKeyboard with show set to
 * false.
 */
package com.ixvelor.sfim.common.util.sys;

import android.app.Activity;

/**
 * Hides the soft keyboard of an activity.
 */
public class InputMethodHelper {

    public static void hideSoftInput(Activity activity) {
        KeyboardUtil.toggleKeyboard(activity, false);
    }
}
