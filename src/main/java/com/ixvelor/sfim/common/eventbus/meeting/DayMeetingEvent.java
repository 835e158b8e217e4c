package com.ixvelor.sfim.common.eventbus.meeting;

import com.alibaba.fastjson.JSONArray;

public class DayMeetingEvent {
    public boolean success;
    public JSONArray meetings;
    public String date;
    /**
     * Refresh replaces the list; hasMore tells whether paging continues.
     */
    public boolean refresh;
    public boolean hasMore;
}
