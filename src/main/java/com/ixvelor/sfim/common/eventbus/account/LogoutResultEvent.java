/*
 * Holds a logout outcome in three public fields; success stays false and the strings stay null
 * until a sender sets them.
 */
package com.ixvelor.sfim.common.eventbus.account;

/**
 * 登出结果事件
 */

public class LogoutResultEvent {
    public boolean success;
    public String message;
    public String userName;
}
