/*
 * Wraps a title-less Dialog around a full-width MonthView, built once in the constructor, and
 * passes the listener straight to that view. hide() keeps the dialog and its view, so a later show
 * or reshow brings back the same calendar with the month it was on.
 */
package com.ixvelor.sfim.meeting.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvelor.sfim.meeting.ui.calendar.views.MonthView;

/**
 * A dialog holding a month calendar. Picked days go to the listener; the dialog can be hidden and
 * shown again keeping its month.
 */
public class CalendarDialog {

    private final Dialog dialog;

    public CalendarDialog(Context context, MonthView.OnDatePickedListener listener) {
        MonthView monthView = new MonthView(context);
        monthView.setOnDatePickedListener(listener);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(monthView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap outside the calendar cancels the dialog, which dismisses it.
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        dialog.show();
    }

    /** Shows the dialog again after hide(). */
    public void reshow() {
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
