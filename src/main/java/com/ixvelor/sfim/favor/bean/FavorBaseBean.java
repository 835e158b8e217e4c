/*
 * Serializable base for all seven favorite beans shown: it carries the metadata every favorite
 * shares (ids, type, date, source and client type, header name and avatar) behind plain getters
 * and setters.
 */
package com.ixvelor.sfim.favor.bean;

import java.io.Serializable;

/**
 * Being abstract, it is never instantiated directly. It does not itself implement FavorStrategy,
 * but its getters match that interface exactly, which is how each subclass fulfils it. Because it
 * is Serializable, the subclasses are too, and their own fields are written along with these.
 */
public abstract class FavorBaseBean implements Serializable{
    String favorId;
    String favorType;
    String contentId;
    long favorDate;
    String sourceType;
    String clientType;
    String headName;
    String headAvatarUrl;

    public String getClientType() {
        return clientType;
    }

    public String getContentId() {
        return contentId;
    }

    public long getFavorDate() {
        return favorDate;
    }

    public String getFavorId() {
        return favorId;
    }

    public String getFavorType() {
        return favorType;
    }

    public String getHeadAvatarUrl() {
        return headAvatarUrl;
    }

    public String getHeadName() {
        return headName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setFavorDate(long favorDate) {
        this.favorDate = favorDate;
    }

    public void setFavorId(String favorId) {
        this.favorId = favorId;
    }

    public void setFavorType(String favorType) {
        this.favorType = favorType;
    }

    public void setHeadAvatarUrl(String headAvatarUrl) {
        this.headAvatarUrl = headAvatarUrl;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
