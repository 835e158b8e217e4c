/*
 * Carries one enabled flag, false until set.
 */
package com.ixvelor.sfim.common.eventbus.notify;

public class EnableEvent {
    public boolean enabled;
}
