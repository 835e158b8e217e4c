/*
 * Reports deletion of a shared user, identified by account, with success and message fields.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 删除共享人结果
 */

public class DeleteUserEvent {
    public boolean success;
    public String message;
    public String account;
}
