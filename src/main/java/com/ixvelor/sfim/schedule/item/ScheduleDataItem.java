/*
 * Wraps one schedule bean as a list row. The row type comes from the bean's concrete class, and
 * the date keys come from its start and end times through CalendarUtil. Every accessor tolerates a
 * null bean, returning 0 for times and null for id and title.
 */
package com.ixvelor.sfim.schedule.item;

import com.ixvelor.sfim.schedule.bean.ISchedule;
import com.ixvelor.sfim.schedule.bean.ScheduleMeetingBean;
import com.ixvelor.sfim.schedule.bean.SchedulePersonalMemoBean;
import com.ixvelor.sfim.schedule.bean.ScheduleTaskBean;
import com.ixvelor.sfim.schedule.util.CalendarUtil;

import java.util.List;

public class ScheduleDataItem extends AbsScheduleItem {


    public ISchedule mScheduleData;

    public ScheduleDataItem(ISchedule scheduleData){
        mScheduleData = scheduleData;
    }

    /**
     * Meeting, personal memo and task beans map to their ScheduleTypes codes. A null bean, or any
     * other ISchedule implementation, yields INVALID.
     */
    @Override
    public int getItemType() {
        if(mScheduleData instanceof ScheduleMeetingBean){
            return ItemTypes.ScheduleTypes.MEETING;

        }else if(mScheduleData instanceof SchedulePersonalMemoBean){
            return ItemTypes.ScheduleTypes.PERSONAL_MEMO;

        }else if(mScheduleData instanceof ScheduleTaskBean){
            return ItemTypes.ScheduleTypes.TASK;
        }

        return ItemTypes.INVALID;
    }

    /**
     * One year_MM_dd key per calendar day from start to end, with the end day included. See
     * CalendarUtil.getDateKeysBetweenTime for how days are stepped.
     */
    public List<String> getDateKeys(){
        return CalendarUtil.getDateKeysBetweenTime(getScheduleStartTime(),  getScheduleEndTime());
    }

    public String getStartDateKey() {
        return CalendarUtil.getDateKeyByTime(getScheduleStartTime());
    }

    public String getEndDateKey() {
        return CalendarUtil.getDateKeyByTime(getScheduleEndTime());
    }

    /**
     * Returns 0 when no bean is set, and getDateKeyByTime treats 0 as an unset time.
     */
    public long getScheduleStartTime(){
        long time = 0;
        if(mScheduleData != null){
            time = mScheduleData.getScheduleStartTime();
        }

        return time;
    }

    public long getScheduleEndTime(){
        long time = 0;
        if(mScheduleData != null){
            time = mScheduleData.getScheduleEndTime();
        }

        return time;
    }

    public String getScheduleId(){
        String id = null;
        if(mScheduleData != null){
            id = mScheduleData.getScheduleId();
        }

        return id;
    }

    public String getScheduleTitle(){
        String title = null;
        if(mScheduleData != null){
            title = mScheduleData.getScheduleTitle();
        }

        return title;
    }
}
