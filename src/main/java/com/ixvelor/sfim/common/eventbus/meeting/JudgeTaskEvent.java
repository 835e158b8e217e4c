/*
 * Returns a check on the task named by taskId, with its answer in the string result plus success
 * and message.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 判断被搜索人是否是执行人或者抄送人事件
 */

public class JudgeTaskEvent {
    public boolean success;
    public String message;
    public String result;
    public String taskId;
}
