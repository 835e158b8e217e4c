/*
 * Holds only a success flag for removing a shared user; nothing here says which user was removed.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 取消共享人结果
 */

public class CancelSharedUserEvent {
    public boolean success;
}
