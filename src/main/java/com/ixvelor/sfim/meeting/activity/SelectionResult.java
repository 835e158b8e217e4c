package com.ixvelor.sfim.meeting.activity;

/**
 * Result of dialling phone numbers into a meeting: the outcome and, on failure, its message.
 */
public class SelectionResult {
    public boolean success;
    public String message;
}
