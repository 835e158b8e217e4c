package com.ixvelor.sfim.common.eventbus.meeting;

import com.alibaba.fastjson.JSONArray;

public class FollowMeetingListSimpleEvent {
    public boolean success;
    /** The current user follows the shown user. */
    public boolean followed;
    /** The shown user shares meeting details. */
    public boolean shared;
    public JSONArray meetings;
    public String keyword;
    /**
     * Refresh replaces the list; hasMore tells whether paging continues.
     */
    public boolean refresh;
    public boolean hasMore;
}
