/*
 * Holds a title, content text, a long time value and a url. Only content and url can be read back;
 * title and time have setters but no getters.
 */
package com.ixvelor.sfim.me.model;

public class ContentBean {
    private String title;
    private String content;
    private long time;
    private String url;

    public String getContent() {
        return content;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setUrl(String url) {
        this.url = url;
    }
}
