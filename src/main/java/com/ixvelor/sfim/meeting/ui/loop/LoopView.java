/*
 * A NumberPicker whose index range and displayed values are replaced through setItems.
 * setInitPosition and reset move the selection, and setListener reports the new index after each
 * change the user makes.
 */
package com.ixvelor.sfim.meeting.ui.loop;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel of text items that loops round; reports the item it stops at.
 */
public class LoopView extends NumberPicker {

    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items) {
        // A null or empty list becomes one empty item, so the maximum value stays at 0 or above.
        String[] values = items == null || items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        // Keeps the current index where it can: at index 5, with three new items, it moves to 2.
        int value = Math.min(getValue(), values.length - 1);
        // Shrinking the range with longer displayed values still set would fail, so clear them first.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(value);
    }

    public void setInitPosition(int position) {
        // Out-of-range positions are clamped, so 9 with five items selects 4.
        setValue(Math.max(getMinValue(), Math.min(position, getMaxValue())));
    }

    /** Back to the first item. */
    public void reset() {
        setValue(getMinValue());
    }

    public void setListener(final OnLoopSelectListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // newVal is the item index because the range starts at 0. setValue calls made
                    // from code do not fire this listener.
                    listener.onSelected(newVal);
                }
            }
        });
    }

    /** Share of the row's width when the wheel sits in a horizontal LinearLayout. */
    public void setWidthWeight(int weight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Acts only once the view has LinearLayout params, that is after it has been added to a
        // LinearLayout; otherwise nothing changes.
        if (params instanceof LinearLayout.LayoutParams) {
            params.width = 0;
            ((LinearLayout.LayoutParams) params).weight = weight;
            setLayoutParams(params);
        }
    }

    /** Text size in sp. */
    public void setTextSize(int sp) {
        // NumberPicker.setTextSize(float), which takes pixels, exists from API 29; below that
        // level the size is left as it is.
        if (Build.VERSION.SDK_INT >= 29) {
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    getResources().getDisplayMetrics()));
        }
    }
}
