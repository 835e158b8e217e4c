/*
 * Holds a login outcome in public fields: a success flag, a message and the user name, with no
 * logic of its own.
 */
package com.ixvelor.sfim.common.eventbus.account;

/**
 * 登录结果事件
 */

public class LoginResultEvent {
    public boolean success;
    public String message;
    public String userName;
}
