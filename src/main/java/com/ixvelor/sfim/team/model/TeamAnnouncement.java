/*
 * Immutable group announcement whose id, creator, title, time and content are set once in the
 * constructor.
 */
package com.ixvelor.sfim.team.model;

public class TeamAnnouncement {
    private String id;
    private String creator;
    private String title;
    private long time;
    private String content;

    public TeamAnnouncement(String id, String creator, String title, long time, String content) {
        this.id = id;
        this.creator = creator;
        this.title = title;
        this.time = time;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getCreator() {
        return creator;
    }

    /**
     * Maps a null title to an empty string; the other getters return their fields as stored.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    @Override
	public String toString() {
		// Unlike getTitle, this prints a null title as "null", and time appears as the raw long.
		return "创建者:" + creator + " 标题:" + title + " 正文:" + content + " 时间:" + time;
	}
}
