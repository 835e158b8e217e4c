/*
 * Serializable receipt record for one message: an id, its content, a team id, and the read and
 * unread member lists, with plain accessors.
 */
package com.ixvelor.sfim.session.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

/**
 * 消息的回执Bean
 */

public class ReceiptMessageBean implements Serializable {

    private String content;
    private String id;
    /**
     * fastjson JSONArray is an untyped list, so readers cast each element themselves; the read and
     * unread arrays are set independently and nothing keeps them disjoint.
     */
    private JSONArray readArray;
    private String teamId;
    private JSONArray unreadArray;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public JSONArray getReadArray() {
        return readArray;
    }

    public String getTeamId() {
        return teamId;
    }

    public JSONArray getUnreadArray() {
        return unreadArray;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReadArray(JSONArray readArray) {
        this.readArray = readArray;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setUnreadArray(JSONArray unreadArray) {
        this.unreadArray = unreadArray;
    }
}
