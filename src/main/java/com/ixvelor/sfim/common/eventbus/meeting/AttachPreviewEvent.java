package com.ixvelor.sfim.common.eventbus.meeting;

import java.util.List;

public class AttachPreviewEvent {
    public boolean success;
    /**
     * Preview urls; may be null when success is false.
     */
    public List<String> urls;
    public String message;
    /** The server's failure code: "600" unsupported type, "601" file failed, "602" service error. */
    public String code;
}
