/*
 * Reports a task's status as a string, for the task named by taskId, with success and message.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 验证任务状态
 */

public class TaskStatusEvent {
    public boolean success;
    public String message;
    public String status;
    public String taskId;
}
