package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.schedule.item.ScheduleDataItem;

import java.util.List;

public class MeetingListEvent {
    public boolean success;
    public String message;
    public List<ScheduleDataItem> meetings;
    /** The request asked for failures to be shown. */
    public boolean needReload;
    /**
     * Tells receivers whether another page can be requested.
     */
    public boolean hasMore;
    /** The day that was asked for, as its midnight timestamp. */
    public long calendarDate;
}
