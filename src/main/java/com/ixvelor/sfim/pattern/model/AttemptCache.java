/*
 * Keeps a static map from string keys to lock times; clearLockTimes empties it when it exists.
 */
package com.ixvelor.sfim.pattern.model;

import java.util.Map;

public class AttemptCache {

    private static Map<String, Long> lockTimes;

    public static void clearLockTimes() {
        if (lockTimes != null) {
            lockTimes.clear();
        }
    }
}
