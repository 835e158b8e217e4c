/*
 * Meeting entry built on ScheduleBaseBean that adds creator, join status, room, type, cycle and
 * several boolean flags as plain getters and setters. The inherited id, title and times are
 * returned unchanged by the four schedule accessors. Two derived checks depend on outside state:
 * isSelfCreator compares against the account from AccountManager, and isStarted compares against
 * the current clock.
 */
package com.ixvelor.sfim.schedule.bean;

import android.text.TextUtils;

import com.ixvelor.sfim.account.AccountManager;

public class ScheduleMeetingBean extends ScheduleBaseBean {

    private String creator;
    private String joinStatus;
    /**
     * Boolean fields use the isX naming, so their setters drop the prefix, as in setCycle and
     * setDraft.
     */
    private boolean isCycle;
    private String meetingRoom;
    private String meetingRoomId;
    private String meetingType;
    private String cycleId;
    private boolean isAttachmentExist;
    private boolean isMeetingConflict;
    private boolean isSummaryExist;
    private boolean isRequired;
    private boolean isDraft;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public String getMeetingRoom() {
        return meetingRoom;
    }

    public void setMeetingRoom(String meetingRoom) {
        this.meetingRoom = meetingRoom;
    }

    public String getMeetingRoomId() {
        return meetingRoomId;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public String getCycleId() {
        return cycleId;
    }

    public void setCycleId(String cycleId) {
        this.cycleId = cycleId;
    }

    public boolean isAttachmentExist() {
        return isAttachmentExist;
    }

    public void setAttachmentExist(boolean attachmentExist) {
        isAttachmentExist = attachmentExist;
    }

    public boolean isMeetingConflict() {
        return isMeetingConflict;
    }

    public void setMeetingConflict(boolean meetingConflict) {
        isMeetingConflict = meetingConflict;
    }

    public boolean isSummaryExist() {
        return isSummaryExist;
    }

    public void setSummaryExist(boolean summaryExist) {
        isSummaryExist = summaryExist;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public boolean isSelfCreator() {
        // TextUtils.equals treats two nulls as equal, so a null account with a null creator counts
        // as a match, while a null on only one side gives false.
        return TextUtils.equals(AccountManager.getAccount(), creator);
    }

    public boolean isStarted() {
        // startTime must be on the same epoch-millisecond scale as System.currentTimeMillis. A
        // start equal to now already counts as started, and the result changes as time passes
        // without any setter call.
        return startTime <= System.currentTimeMillis();
    }

    /**
     * The id, title and time fields are not declared here, so these overrides read the values held
     * by ScheduleBaseBean.
     */
    @Override
    public String getScheduleId() {
        return id;
    }

    @Override
    public String getScheduleTitle() {
        return title;
    }

    @Override
    public long getScheduleStartTime() {
        return startTime;
    }

    @Override
    public long getScheduleEndTime() {
        return endTime;
    }
}
