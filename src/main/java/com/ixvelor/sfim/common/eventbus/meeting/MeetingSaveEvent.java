/*
 * Carries the outcome of saving a meeting: its id, the required and optional participant lists and
 * the recorder id. Its fields match MeetingSubmitEvent exactly, so receivers tell the two apart
 * only by class.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import java.util.List;

/**
 * 保存会议
 */
public class MeetingSaveEvent {

    public boolean success;
    public String meetingId;// 会议ID
    public List<ParticipantsBean> mustList; // 必须参会人
    public List<ParticipantsBean> optionalList; // 可选参会人
    public String recorderId; // 纪要人
}
