/*
 * One grid cell, with no logic of its own. The type string decides whether it shows a person or
 * acts as a button. The two-argument constructor leaves accid null, so accid is set separately.
 */
package com.ixvelor.sfim.meeting.model;

/**
 * An entry of the authorized-people grid: type "0" is a person, "1" and "2" are the add and remove buttons.
 */
public class AttendeeItem {

    /**
     * Kept as a String, so callers compare it with "0", "1" or "2".
     */
    private String type;
    private String account;
    private String accid;

    public AttendeeItem() {
    }

    public AttendeeItem(String type, String account) {
        this.type = type;
        this.account = account;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }
}
