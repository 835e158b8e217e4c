/*
 * Public fields with no accessors. Being Serializable lets it go into a Bundle or Intent extra.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * Analytics event and label logged when a contact selector opened from a screen is used.
 */
public class SelectorDataStatisticsBean implements Serializable {
    public String event;
    public String label;
}
