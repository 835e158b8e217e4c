package com.ixvelor.sfim.schedule.bean;

/**
 * Fields every schedule item shares; the subclasses expose them through ISchedule.
 */
public abstract class ScheduleBaseBean implements ISchedule {

    protected String id;
    protected String title;
    protected long startTime;
    protected long endTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
