/*
 * Carries a response as a success flag and message text.
 */
package com.ixvelor.sfim.common.eventbus.notify;

public class ResponseEvent {
    public boolean success;
    public String message;
}
