/*
 * Carries an updated participant list as ParticipantsBean entries, with success, message and an
 * executor account; each field keeps its Java default until the sender sets it.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import java.util.List;

public class ParticipantsUpdateEvent {
    public boolean success;
    public List<ParticipantsBean> participants;
    public String message;
    /** Account of the task's executor (操作人). */
    public String executorAccount;
}
