/*
 * Holds a favorited meeting summary: the originating message ids plus the meeting's id, title,
 * start time and a summary type, on top of the shared favorite metadata.
 */
package com.ixvelor.sfim.favor.bean;

public class FavorSummaryBean extends FavorBaseBean implements FavorStrategy{

    private String messageId;
    private String messageFromAccount;
    private String meetingId;
    private String meetingTitle;
    /**
     * The start time is a String, unlike the long favorDate in the base, so its format is whatever
     * the setter was given; no parsing happens here.
     */
    private String meetingStartTime;
    /**
     * A free-form string; no values are checked here.
     */
    private String summaryType;

    public String getMeetingId() {
        return meetingId;
    }

    public String getMeetingStartTime() {
        return meetingStartTime;
    }

    public String getMeetingTitle() {
        return meetingTitle;
    }

    public String getMessageFromAccount() {
        return messageFromAccount;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSummaryType() {
        return summaryType;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMeetingStartTime(String meetingStartTime) {
        this.meetingStartTime = meetingStartTime;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public void setMessageFromAccount(String messageFromAccount) {
        this.messageFromAccount = messageFromAccount;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSummaryType(String summaryType) {
        this.summaryType = summaryType;
    }
}
