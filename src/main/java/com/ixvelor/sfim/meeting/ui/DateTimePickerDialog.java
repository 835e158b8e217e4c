/*
 * Each setTimestamp call builds three NumberPickers, lays them out 3:1:1 in one row and shows a
 * new AlertDialog; the constructor only stores the context and listener. Picked indices are turned
 * back into strings from the same arrays that fed the pickers, so the listener receives exactly
 * the text that was displayed.
 */
package com.ixvelor.sfim.meeting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ixvelor.fslinker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a day (within a year either side of the start time), an hour and a minute. setTimestamp
 * sets the start time and shows the dialog. On confirm the listener gets the day as
 * "yyyy年MM月dd日 E", the hour as "HH" and the minute as "mm"; the dialog closes unless it returns
 * true.
 */
public class DateTimePickerDialog {

    public interface OnConfirmListener {
        /** @return true to keep the dialog open */
        boolean onConfirm(String day, String hour, String minute);
    }

    private static final int DAYS_EACH_SIDE = 365;

    private final Context context;
    private final OnConfirmListener listener;

    public DateTimePickerDialog(Context context, OnConfirmListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTimestamp(long millis) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(millis);

        // 731 entries: 365 days before the start day, the start day itself at index 365, and 365
        // days after it.
        final String[] days = new String[DAYS_EACH_SIDE * 2 + 1];
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy年MM月dd日 E");
        Calendar day = (Calendar) start.clone();
        day.add(Calendar.DAY_OF_MONTH, -DAYS_EACH_SIDE);
        for (int i = 0; i < days.length; i++) {
            days[i] = dayFormat.format(day.getTime());
            // Calendar.add rolls over month and year ends, so consecutive entries are always
            // consecutive calendar days.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        final String[] hours = numbers(24);
        final String[] minutes = numbers(60);

        // DAYS_EACH_SIDE is the index of the start day, so the day wheel opens there. The hour and
        // minute wheels open at the start time's values, which equal their array indices.
        final NumberPicker dayPicker = picker(days, DAYS_EACH_SIDE);
        final NumberPicker hourPicker = picker(hours, start.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutePicker = picker(minutes, start.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        layout.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(minutePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // The positive button gets a null listener here and its real one after show(), because
        // getButton returns the button only once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, null)
                .show();
        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting the button's own click listener replaces the dialog's handler, which would
        // otherwise dismiss the dialog on every click; this is what lets onConfirm keep it open.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, keep is false and the dialog simply closes.
                boolean keep = listener != null && listener.onConfirm(days[dayPicker.getValue()],
                        hours[hourPicker.getValue()], minutes[minutePicker.getValue()]);
                if (!keep) {
                    dialog.dismiss();
                }
            }
        });
    }

    private static String[] numbers(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            // Zero-pads single digits, so 7 becomes "07", matching the HH and mm formats.
            values[i] = i < 10 ? "0" + i : String.valueOf(i);
        }
        return values;
    }

    private NumberPicker picker(String[] values, int selected) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        // The range must be set before setDisplayedValues, which needs at least max - min + 1
        // values.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(selected);
        // Blocks focus on the picker's inner text field, so values are chosen by scrolling and no
        // keyboard opens for typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}
