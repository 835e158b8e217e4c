/*
 * Carries a draft edit result: success, message and the meeting as a MeetingListBean.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

public class DraftEditEvent {

    public boolean success;
    public String message;
    public MeetingListBean meeting;

}
