/*
 * Keeps a single shared menu dialog: showDialog builds it on first use with the given context,
 * shows it if hidden, then sets the calendar bean. dismissDialog closes it and drops the
 * reference, so the next showDialog creates a new dialog.
 */
package com.ixvelor.sfim.meeting.ui;

import android.content.Context;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.schedule.bean.CalendarBean;

public class ScheduleMenuDialogManager {
    private static ScheduleMenuDialog sharedDialog;

    public static void dismissDialog() {
        if (sharedDialog != null && sharedDialog.isShowing()) {
            sharedDialog.dismiss();
        }
        if (sharedDialog != null) {
            sharedDialog = null;
        }
    }

    public static void showDialog(Context context, CalendarBean bean) {
        if (sharedDialog == null) {
            sharedDialog = new ScheduleMenuDialog(context, R.style.dialog_default_style);
        }
        if (!sharedDialog.isShowing()) {
            sharedDialog.show();
        }
        // The bean is set after show, which works because the dialog reads it only when an entry
        // is tapped.
        sharedDialog.setCalendarBean(bean);
    }
}
