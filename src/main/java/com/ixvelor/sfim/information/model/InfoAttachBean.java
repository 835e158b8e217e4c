/*
 * Carries the fields of an information card as plain strings: a header (title, description, image
 * and type), the source id, the article's link, title and id, and the share flag. Every field is a
 * String, so the object serialises with default Java serialisation, and any field may be null.
 */
package com.ixvelor.sfim.information.model;

import java.io.Serializable;

/**
 * Content of an information card sent in a chat (InformationAttachment): the source, the article
 * and whether it may be shared on ("Y").
 */
public class InfoAttachBean implements Serializable {
    private String title;
    private String describe;
    private String imageUrl;
    private String type;
    private String subId;
    private String contentUrl;
    private String contentTitle;
    private String articleId;
    /**
     * Kept as the raw string; nothing here turns it into a boolean, so callers compare it
     * themselves and must handle null or any other value.
     */
    private String canShare;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getCanShare() {
        return canShare;
    }

    public void setCanShare(String canShare) {
        this.canShare = canShare;
    }
}
