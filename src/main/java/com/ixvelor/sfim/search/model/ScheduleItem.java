package com.ixvelor.sfim.search.model;

/**
 * A schedule found by the remote search; type is "meeting", "task" or "own".
 */
public class ScheduleItem {
    private final String id;
    private final String type;
    private final String time;
    private final String title;
    private final String abstractContent;

    public ScheduleItem(String id, String type, String time, String title, String abstractContent) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.title = title;
        this.abstractContent = abstractContent;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getAbstractContent() {
        return abstractContent;
    }
}
