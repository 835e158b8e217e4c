/*
 * Holds one row of the NOTICES table; NoticesDao creates it through the full constructor when
 * reading and reads it through the getters when binding.
 */
package com.ixvelor.sfim.greendao.bean;

/**
 * Entity mapped to table "NOTICES": a notice pushed to the user (custom notification 604).
 */
public class Notices {

    /**
     * Null until the row is inserted, when the DAO copies the new row id into it.
     */
    private Long id;
    private String noticeId;
    private String title;
    private String content;
    /**
     * htext and flag are primitive, so they are never null and are 0 after the no-argument
     * constructor; their columns are NOT NULL.
     */
    private int htext;
    private int flag;
    private String url;
    private Long timeStamp;
    /**
     * Three states: null when not known, otherwise true or false, stored as NULL, 1 or 0.
     */
    private Boolean isread;

    public Notices() {
    }

    /**
     * The arguments are positional and several are String, so swapping title, content or url still
     * compiles; keep the order the DAO uses.
     */
    public Notices(Long id, String noticeId, String title, String content, int htext, int flag, String url, Long timeStamp, Boolean isread) {
        this.id = id;
        this.noticeId = noticeId;
        this.title = title;
        this.content = content;
        this.htext = htext;
        this.flag = flag;
        this.url = url;
        this.timeStamp = timeStamp;
        this.isread = isread;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getHtext() {
        return htext;
    }

    public void setHtext(int htext) {
        this.htext = htext;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Boolean getIsread() {
        return isread;
    }

    public void setIsread(Boolean isread) {
        this.isread = isread;
    }

}
