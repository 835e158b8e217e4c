/*
 * Holds the minutes entry for one meeting: its id, name, time text, a summary type, and whether it
 * may be emailed.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * 会议纪要实体
 */
public class MeetingSummaryBean implements Serializable {
    private String meetingId;
    private String summaryType;
    private boolean canSendEmail;
    private String meetingName;
    private String meetingTime;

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

    public boolean isCanSendEmail() {
        return canSendEmail;
    }

    public void setCanSendEmail(boolean canSendEmail) {
        this.canSendEmail = canSendEmail;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getSummaryType() {
        // Null becomes an empty string so callers can compare or display the type without a null
        // check; e.g. a bean never given a type returns "" here, while getMeetingName on the same
        // bean still returns null.
        if (summaryType==null){
            return "";
        }
        return summaryType;
    }

    public void setSummaryType(String summaryType) {
        this.summaryType = summaryType;
    }
}
