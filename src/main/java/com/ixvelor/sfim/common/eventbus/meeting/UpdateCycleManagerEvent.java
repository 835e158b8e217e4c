/*
 * Reports a cycle manager update as a success flag and message.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 更新周期管理结果
 */

public class UpdateCycleManagerEvent {
    public boolean success;
    public String message;
}
