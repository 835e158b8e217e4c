/*
 * Immutable once built: the constructor sets all four fields and only getters follow. Being
 * Serializable lets it go into a Bundle or Intent extra.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * A personal schedule entry (个人日程); times in epoch milliseconds.
 */
public class ScheduleDetailBean implements Serializable {

    private String scheduleID;
    private String content;
    /**
     * Nothing here checks that beginTime comes before endTime.
     */
    private long beginTime;
    private long endTime;

    public ScheduleDetailBean(String scheduleID, String content, long beginTime, long endTime) {
        this.scheduleID = scheduleID;
        this.content = content;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getScheduleID() {
        return scheduleID;
    }

    public String getContent() {
        return content;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
