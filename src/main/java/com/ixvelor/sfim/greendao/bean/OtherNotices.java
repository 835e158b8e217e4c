/*
 * Holds one row of the OTHER_NOTICES table: a notice tied to a code, with its own read flag and
 * time. Every field is an object type, so any of them may be null.
 */
package com.ixvelor.sfim.greendao.bean;

/**
 * Entity mapped to table "OTHER_NOTICES": a notice of a message column, grouped by code.
 */
public class OtherNotices {

    private Long id;
    private String code;
    private String content;
    private Long timeStamp;
    private String title;
    private String url;
    /**
     * Tri-state: null means not known, unlike a plain boolean.
     */
    private Boolean isread;

    /**
     * The order here differs from Notices, with content before title and timeStamp in the middle;
     * all three texts are String, so a mixed-up call still compiles, and the parameters must be
     * matched by name.
     */
    public OtherNotices(Long id, String code, String content, Long timeStamp, String title, String url, Boolean isread) {
        this.id = id;
        this.code = code;
        this.content = content;
        this.timeStamp = timeStamp;
        this.title = title;
        this.url = url;
        this.isread = isread;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getIsread() {
        return isread;
    }

    public void setIsread(Boolean isread) {
        this.isread = isread;
    }

}
