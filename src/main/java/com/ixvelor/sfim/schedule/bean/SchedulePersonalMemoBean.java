/*
 * Memo entry that adds only memo text to ScheduleBaseBean and returns the inherited id, title,
 * start and end times unchanged from its four schedule accessors.
 */
package com.ixvelor.sfim.schedule.bean;

public class SchedulePersonalMemoBean extends ScheduleBaseBean {

    private String memoContent;

    public String getMemoContent() {
        return memoContent;
    }

    public void setMemoContent(String memoContent) {
        this.memoContent = memoContent;
    }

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
