/*
 * Reports whether adding meeting users worked, as a success flag and message, with no further
 * data.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class AddMeetingUsersEvent {
    public boolean success;
    public String message;
}
