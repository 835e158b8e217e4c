/*
 * Reports task creation with the task's id, a success flag and message text.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class CreateTaskEvent {

    public boolean success;
    public String taskId;
    public String message;
}
