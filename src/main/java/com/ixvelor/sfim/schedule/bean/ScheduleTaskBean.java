/*
 * Task entry on top of ScheduleBaseBean that holds the creator's id and display name, a status
 * string, an urgency level and an expired flag. Each value is read and written through plain
 * accessors with no checks.
 */
package com.ixvelor.sfim.schedule.bean;

public class ScheduleTaskBean extends ScheduleBaseBean {

    private String creator;
    private String creatorName;
    private String taskStatus;
    private int urgencyLevel; // 紧急程度
    /**
     * Stored as given by setExpired rather than computed from endTime, so it does not change on
     * its own as time passes.
     */
    private boolean isExpired;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getUrgencyLevel() {
        return urgencyLevel;
    }

    public void setUrgencyLevel(int urgencyLevel) {
        this.urgencyLevel = urgencyLevel;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    /**
     * Returns the inherited id unchanged, as the title and time accessors below do for their
     * fields.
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
