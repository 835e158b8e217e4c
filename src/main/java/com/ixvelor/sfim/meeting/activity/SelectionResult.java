package com.ixvelor.sfim.meeting.activity;

/**
 * A plain holder of a selection flag and its value.
 */
public class SelectionResult {
    public boolean selected;
    public String value;
}
