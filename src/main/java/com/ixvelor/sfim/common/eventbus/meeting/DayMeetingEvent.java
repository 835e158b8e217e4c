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
    public String message;
    /** The current user follows the shown user. */
    public boolean flag;
    /** The shown user shares details, so meetings may be opened. */
    public boolean canView;
}
