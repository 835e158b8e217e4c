/*
 * Has no fields, so it signals a schedule refresh by its type alone.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class ScheduleRefreshEvent {
}
