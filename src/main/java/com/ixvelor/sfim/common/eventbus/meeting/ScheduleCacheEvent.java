/*
 * Holds only a success flag for a schedule cache operation.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class ScheduleCacheEvent {
    public boolean success;
}
