/*
 * Mutable, Serializable holder for one selectable conversation target: display name, user id,
 * account, session type and an external flag, all reached through getters and setters. No value is
 * validated, and every field except external may stay null.
 */
package com.ixvelor.sfim.contact.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * 选择会话对象的通用bean
 */
public class SelectorBean implements Serializable {


    private String name;

    private Long userId;

    /**
     * Its SessionTypeEnum type comes from the nimlib SDK.
     */
    private SessionTypeEnum sessionType;

    private String account;

    private boolean external;

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public SelectorBean() {
    }

    /**
     * Sets only the account; name, userId and sessionType stay null and external stays false.
     */
    public SelectorBean(String account) {
        this.account = account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
