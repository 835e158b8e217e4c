/*
 * Carries only a success flag for a shared-user change; a fresh instance reads false until the
 * sender sets it.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 会议设置共享人
 */
public class AddSharedUserEvent {

    public boolean success;
}
