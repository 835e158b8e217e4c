/*
 * Holds only a success flag.
 */
package com.ixvelor.sfim.common.eventbus.show;

public class ShowEvent {
    public boolean success;
}
