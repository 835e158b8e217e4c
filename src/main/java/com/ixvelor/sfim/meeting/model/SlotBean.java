/*
 * Immutable: every field is final and set once in the constructor, so a changed block needs a new
 * SlotBean.
 */
package com.ixvelor.sfim.meeting.model;

/**
 * One meeting block of the day view, in pixels from the top of the day. The day view reads
 * startMinute as the fill colour and endMinute as the edge and text colour.
 */
public class SlotBean {

    private final int id;
    private final int sortOrder;
    private final int duration;
    private final String description;
    private final String title;
    private final int startMinute;
    private final int endMinute;

    /**
     * @param id          top of the block
     * @param sortOrder   bottom of the block
     * @param description the meeting id
     * @param startMinute fill colour
     * @param endMinute   edge and text colour
     */
    public SlotBean(int id, int sortOrder, String description, String title, int startMinute, int endMinute) {
        this.id = id;
        this.sortOrder = sortOrder;
        // Fixed at construction as bottom minus top in pixels; top 120 and bottom 180 give a
        // height of 60. Nothing checks the order, so a bottom above the top gives a negative
        // height.
        this.duration = sortOrder - id;
        this.description = description;
        this.title = title;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }

    public int getId() {
        return id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }
}
