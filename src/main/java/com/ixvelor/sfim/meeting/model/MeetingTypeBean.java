/*
 * Maps one meeting type across three forms: a string key, an int code and a display name. The
 * constructor requires all three, and each can later be replaced through its setter. No check ties
 * the key and the code together, so changing one leaves the other as it was.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

public class MeetingTypeBean implements Serializable {
    private String meetingTypeKey;
    private int meetingType;
    private String meetingTypeCN;

    public MeetingTypeBean(String meetingTypeKey, int meetingType, String meetingTypeCN) {
        this.meetingTypeKey = meetingTypeKey;
        this.meetingType = meetingType;
        this.meetingTypeCN = meetingTypeCN;
    }

    public String getMeetingTypeKey() {
        return meetingTypeKey;
    }

    public void setMeetingTypeKey(String meetingTypeKey) {
        this.meetingTypeKey = meetingTypeKey;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public String getMeetingTypeCN() {
        return meetingTypeCN;
    }

    public void setMeetingTypeCN(String meetingTypeCN) {
        this.meetingTypeCN = meetingTypeCN;
    }
}
