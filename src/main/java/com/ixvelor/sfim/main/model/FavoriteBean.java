/*
 * Mutable favorite record with private fields reached through getters and setters. Only
 * `getExtend` changes the value it returns, turning a null into an empty string so callers can use
 * it without a null check.
 */
package com.ixvelor.sfim.main.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class FavoriteBean implements Serializable {

    private String clientType;
    private String contentId;
    private String extend;
    private String favorAccount;
    /**
     * Primitive `long`, so an unset date reads as 0 rather than null.
     */
    private long favorDate;
    private String favorId;
    /**
     * A fastjson `JSONObject`. The getter hands out the stored object itself, so a caller's edits
     * show up in this bean.
     */
    private JSONObject favorParams;
    private String favorType;
    private String sourceType;

    /**
     * Leaves every string and `favorParams` null and `favorDate` at 0 until the setters run.
     */
    public FavoriteBean() {
    }

    public String getClientType() {
        return clientType;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Gives `""` when nothing or null was stored. `setExtend(null)` followed by `getExtend()`
     * yields `""`; any other stored value comes back unchanged.
     */
    public String getExtend() {
        if (extend == null) {
            return "";
        } else {
            return extend;
        }
    }

    public String getFavorAccount() {
        return favorAccount;
    }

    public long getFavorDate() {
        return favorDate;
    }

    public String getFavorId() {
        return favorId;
    }

    public JSONObject getFavorParams() {
        return favorParams;
    }

    public String getFavorType() {
        return favorType;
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

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setFavorAccount(String favorAccount) {
        this.favorAccount = favorAccount;
    }

    public void setFavorDate(long favorDate) {
        this.favorDate = favorDate;
    }

    public void setFavorId(String favorId) {
        this.favorId = favorId;
    }

    public void setFavorParams(JSONObject favorParams) {
        this.favorParams = favorParams;
    }

    public void setFavorType(String favorType) {
        this.favorType = favorType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
