/*
 * Wraps one success flag, supplied through its only constructor.
 */
package com.ixvelor.sfim.common.eventbus;

public class FlagEvent {

    public FlagEvent(boolean success) {
        this.success = success;
    }

    public boolean success;

}
