/*
 * Serializable record of an article recall: article, group and mp ids, a receive time and a type
 * string, with plain getters and setters and no validation.
 */
package com.ixvelor.sfim.information.model;

import java.io.Serializable;

public class RecalledArticleBean implements Serializable{

    private String articleId;
    private String groupId;
    private String mpId;
    /**
     * Primitive, so it defaults to 0 when never set.
     */
    private long receiveTime;
    private String type;

    public String getArticleId() {
        return articleId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMpId() {
        return mpId;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public String getType() {
        return type;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setType(String type) {
        this.type = type;
    }
}
