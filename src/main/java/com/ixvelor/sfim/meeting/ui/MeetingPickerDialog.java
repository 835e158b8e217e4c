/*
 * Both public constructors turn their items into a String array, either from a string-array
 * resource or from a List, and pass it to the private constructor. That constructor builds the
 * AlertDialog and shows it at once, and no reference to the dialog is kept.
 */
package com.ixvelor.sfim.meeting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A single-choice list (reminder times, dates, durations, buildings) shown when created, with the
 * given entry checked. A pick goes to the listener; the dialog closes unless the listener returns
 * true.
 */
public class MeetingPickerDialog {

    public interface OnRemindTimeSelectedListener {
        /** @return true to keep the dialog open */
        boolean onRemindTimeSelected(String item, int index);
    }

    public MeetingPickerDialog(Context context, OnRemindTimeSelectedListener listener, int itemsArrayId, int selected) {
        this(context, listener, context.getResources().getStringArray(itemsArrayId), selected);
    }

    public MeetingPickerDialog(Context context, OnRemindTimeSelectedListener listener, List<String> items, int selected) {
        this(context, listener, items.toArray(new String[0]), selected);
    }

    private MeetingPickerDialog(Context context, final OnRemindTimeSelectedListener listener, final String[] items, int selected) {
        // selected is the index of the row checked at first; -1 leaves every row unchecked.
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, so items[which] is its text. With
                        // no listener, the dialog closes on the first tap.
                        boolean keep = listener != null && listener.onRemindTimeSelected(items[which], which);
                        if (!keep) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }
}
