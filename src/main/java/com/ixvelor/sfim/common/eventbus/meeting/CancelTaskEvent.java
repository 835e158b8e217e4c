/*
 * Reports a task cancellation as a success flag and message; it carries no task id.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class CancelTaskEvent {
    public boolean success;
    public String message;
}
