package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.schedule.item.ScheduleDataItem;

import java.util.List;

public class MeetingListEvent {
    public boolean success;
    public String message;
    public List<ScheduleDataItem> items;
    /**
     * Tells receivers whether another page can be requested.
     */
    public boolean hasMore;
}
