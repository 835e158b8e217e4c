/*
 * Shows a list of items as text entries in a non-wrapping number picker, indexed from 0.
 */
package com.ixvelor.sfim.common.ui.picker.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A scrolling wheel of texts to pick one from.
 */
public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the items (by their text) and selects the first. */
    public void setData(List<?> data) {
        // Old displayed values are cleared first, so an array sized for the previous range is
        // never checked against the new one.
        setDisplayedValues(null);
        int size = data == null ? 0 : data.size();
        // A null or empty list still yields one blank entry, giving a range of 0 to 0.
        String[] values = new String[Math.max(1, size)];
        values[0] = "";
        for (int i = 0; i < size; i++) {
            values[i] = String.valueOf(data.get(i));
        }
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(0);
        setWrapSelectorWheel(false);
    }
}
