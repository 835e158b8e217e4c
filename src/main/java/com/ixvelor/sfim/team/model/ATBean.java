/*
 * Plain holder for one @-mention in a team chat with no logic of its own; the fields stay null,
 * null and 0 until set.
 */
package com.ixvelor.sfim.team.model;

/**
 * 群聊中的一次@：the mentioned account, the text shown for it and when it was added.
 */
public class ATBean {

    private String account;
    private String name;
    private long timeStamp;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
