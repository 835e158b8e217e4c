/*
 * Carries two independent flags, enabled and visible, both false until set.
 */
package com.ixvelor.sfim.common.eventbus.notify;

public class StateChangeEvent {
    public boolean enabled;
    public boolean visible;
}
