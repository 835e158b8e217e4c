/*
 * Reports adding task participators as a success flag and message.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class TaskAddParticipatorsEvent {
    public boolean success;
    public String message;
}
