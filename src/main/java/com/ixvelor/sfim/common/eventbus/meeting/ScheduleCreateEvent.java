/*
 * Reports a schedule save as CREATE or MODIFY with its id and title; its ModifyType is a separate
 * enum from MeetingModifyEvent's, so values of the two cannot be mixed.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class ScheduleCreateEvent {
    public enum ModifyType {
        CREATE,
        MODIFY
    }
    public ModifyType type;
    public boolean success;
    public String scheduleId;
    public String title;
}
