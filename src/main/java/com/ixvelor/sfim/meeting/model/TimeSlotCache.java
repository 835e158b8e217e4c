/*
 * Precomputes the 49 half-hour marks from 00:00 to 24:00 into two lookup maps, one from hour value
 * to label and one back. Both maps live in a lazily created singleton, and getInstance is
 * synchronized so only one instance is ever built.
 */
package com.ixvelor.sfim.meeting.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The half hours of a day as hour values (8.5f) and labels ("08:30"), built once and mapped both ways.
 */
public class TimeSlotCache {

    private static TimeSlotCache instance;

    private final Map<Float, String> timeLabels = new HashMap<>();
    private final Map<String, Float> labelValues = new HashMap<>();

    private TimeSlotCache() {
        // i runs 0..48 inclusive: i = 17 gives hour 8.5f and label "08:30", and i = 48 gives 24f
        // and "24:00". Halves are exact in float, so literal keys such as 9.5f match.
        for (int i = 0; i <= 48; i++) {
            float hour = i / 2f;
            String label = String.format("%02d:%02d", i / 2, (i % 2) * 30);
            timeLabels.put(hour, label);
            labelValues.put(label, hour);
        }
    }

    public static synchronized TimeSlotCache getInstance() {
        if (instance == null) {
            instance = new TimeSlotCache();
        }
        return instance;
    }

    /** hour value (e.g. 9.5f) to label ("09:30"), 0 to 24. */
    public Map<Float, String> getTimeLabels() {
        // Returns the same map instance on every call.
        return timeLabels;
    }

    /** label ("09:30") to hour value (9.5f). */
    public Map<String, Float> getLabelValues() {
        return labelValues;
    }
}
