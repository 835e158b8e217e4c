/*
 * Reports a recorder change, carrying recorderId with success and message fields.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 修改记录人
 */
public class RecorderChangeEvent {

    public boolean success;
    public String recorderId;
    public String message;
}
