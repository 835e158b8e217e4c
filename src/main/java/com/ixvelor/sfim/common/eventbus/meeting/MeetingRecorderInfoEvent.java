/*
 * Public-field data holder with no logic; readers check success first, since msg explains failures
 * and the other fields describe a loaded summary.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * Result of loading a meeting's summary (纪要) as the recorder wrote it.
 */
public class MeetingRecorderInfoEvent {
    public boolean success;
    /** Server message on failure. */
    public String msg;
    /** Summary text (HTML). */
    public String recordContent;
    /** "Y" when the summary has an attachment; fileId is set then. */
    public String fileSign;
    public String fileId;
    public String meetingId;
    public String meetingName;
    public String meetingStartTime;
}
