/*
 * Holds a group id, a title and a content string, each read and written only through a plain
 * getter and setter; implementing Serializable lets Java serialization write instances.
 */
package com.ixvelor.sfim.address.model;

import java.io.Serializable;

public class MysteryExpressBean implements Serializable {
    private String groupid;
    private String title;
    private String content;

    public String getContent() {
        return content;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
