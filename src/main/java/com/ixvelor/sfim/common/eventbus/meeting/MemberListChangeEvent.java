package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import java.util.List;

/**
 * 获取会议参会人列表
 */
public class MemberListChangeEvent {

    public boolean success;
    /**
     * May be null when success is false; check before reading.
     */
    public List<ParticipantsBean> members; // 会议参会人列表
    public String message;
    /** What changed the list, e.g. "drop". */
    public String operation;
}
