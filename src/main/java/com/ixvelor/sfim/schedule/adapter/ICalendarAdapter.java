/*
 * Contract for building or refilling one calendar day cell's view from its data bean, reusing a
 * recycled view when one is given.
 */
package com.ixvelor.sfim.schedule.adapter;

import android.view.View;

import com.ixvelor.sfim.schedule.bean.ScheduleCalendarBean;
import com.ixvelor.sfim.schedule.view.ICalendarView;

public interface ICalendarAdapter
{
    public View getView(View convertView, ICalendarView parent, ScheduleCalendarBean itemData);
}
