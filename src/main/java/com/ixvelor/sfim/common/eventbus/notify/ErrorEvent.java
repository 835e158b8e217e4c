/*
 * Carries an error as a success flag and message text.
 */
package com.ixvelor.sfim.common.eventbus.notify;

public class ErrorEvent {
    public boolean success;
    public String message;
}
