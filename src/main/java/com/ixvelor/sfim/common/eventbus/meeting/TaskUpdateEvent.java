/*
 * Reports a task update for taskId with success and message fields.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class TaskUpdateEvent {
    public boolean success;
    public String taskId;
    public String message;
}
