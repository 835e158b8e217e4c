/*
 * A mutable holder with no logic. Each field starts null and is filled through setters.
 */
package com.ixvelor.sfim.meeting.model;

/**
 * Content of a meeting-summary review message.
 */
public class MeetingSummaryReviewBean {

    private String meetingId;
    private String meetingName;
    /**
     * Kept as a String in whatever form the setter was given; nothing here parses or checks it.
     */
    private String meetingTime;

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

    public String getMeetingTime() {
        return meetingTime;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }
}
