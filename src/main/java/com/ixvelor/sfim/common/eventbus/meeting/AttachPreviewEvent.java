package com.ixvelor.sfim.common.eventbus.meeting;

import java.util.List;

public class AttachPreviewEvent {
    public boolean success;
    /**
     * Preview urls; may be null when success is false.
     */
    public List<String> urls;
    public String message;
}
