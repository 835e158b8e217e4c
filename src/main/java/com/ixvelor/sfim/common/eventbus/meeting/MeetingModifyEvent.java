/*
 * Reports a meeting save as CREATE or MODIFY through the nested ModifyType enum, with the meeting
 * id, title, success and message; type is null unless set.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class MeetingModifyEvent {
    public enum ModifyType {
        CREATE,
        MODIFY
    }
    public ModifyType type;
    public boolean success;
    public String message;
    public String meetingId;
    public String title;
}
