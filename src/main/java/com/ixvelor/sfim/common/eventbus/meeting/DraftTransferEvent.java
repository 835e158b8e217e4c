/*
 * Reports a draft transfer for the meeting named by meetingId, with success and message fields.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class DraftTransferEvent {

    public boolean success;
    public String meetingId;
    public String message;
}
