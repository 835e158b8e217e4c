/*
 * Carries one int telling subscribers what kind of notice change happened.
 */
package com.ixvelor.sfim.notice.bean;

/**
 * EventBus event: the stored notices changed; type 0 means a new notice arrived.
 */
public class UpdateMsg {

    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
