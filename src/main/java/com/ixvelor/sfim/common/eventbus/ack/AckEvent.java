/*
 * Reports an acknowledgement as a success flag plus message text, with no behavior beyond its two
 * public fields.
 */
package com.ixvelor.sfim.common.eventbus.ack;

public class AckEvent {
    public boolean success;
    public String message;
}
