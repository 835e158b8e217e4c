/*
 * Pluggable hook, held in TimelineRegistry, for reporting session actions and checking whether a
 * session is enabled.
 */
package com.zenrinex.timeline.bridge;

public abstract class ImBridge {
    public abstract void reportEvent(String sessionId, String action);

    public abstract boolean isEnabled(String sessionId);
}
