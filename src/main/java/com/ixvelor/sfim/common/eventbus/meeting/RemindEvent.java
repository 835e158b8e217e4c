/*
 * Reports a reminder action as a success flag and message text.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class RemindEvent {
    public boolean success;
    public String message;
}
