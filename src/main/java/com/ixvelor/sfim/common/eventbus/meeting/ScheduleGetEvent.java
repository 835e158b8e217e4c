/*
 * Carries one ScheduleDetailBean with success and message fields.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.ScheduleDetailBean;

public class ScheduleGetEvent {
    public boolean success;
    public String message;
    public ScheduleDetailBean schedule;
}
