/*
 * A mutable holder with no logic. Both fields start null and are filled through setters.
 */
package com.ixvelor.sfim.meeting.model;

/**
 * Content of a reminder to write a meeting summary.
 */
public class SummaryRemindBean {

    private String meetingId;
    private String meetingName;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }
}
