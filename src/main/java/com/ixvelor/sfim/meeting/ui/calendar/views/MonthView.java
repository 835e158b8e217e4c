/*
 * Adapts CalendarView's day-change callback to a listener that receives a string. Each call to
 * setOnDatePickedListener replaces the listener set before it.
 */
package com.ixvelor.sfim.meeting.ui.calendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

/**
 * A month calendar; tapping a day reports it as "yyyy.M.d" (month 1-based, no zero padding).
 */
public class MonthView extends CalendarView {

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    public MonthView(Context context) {
        super(context);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDatePickedListener(final OnDatePickedListener listener) {
        setOnDateChangeListener(new OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    // CalendarView months count from 0, hence the +1: month index 2 and day 5 give
                    // "<year>.3.5".
                    listener.onDatePicked(year + "." + (month + 1) + "." + dayOfMonth);
                }
            }
        });
    }
}
