/*
 * An immutable pair: phone and role are set once in the constructor and afterwards only read.
 */
package com.ixvelor.sfim.meeting.model;

/**
 * A phone number to dial into a meeting and the role it joins with.
 */
public class CallTarget {

    private String phone;
    private String role;

    public CallTarget(String phone, String role) {
        this.phone = phone;
        this.role = role;
    }

    public String getPhone() {
        return phone;
    }

    public String getRole() {
        return role;
    }
}
