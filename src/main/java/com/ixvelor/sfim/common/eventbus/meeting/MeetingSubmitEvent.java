package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import java.util.List;

/**
 * 提交会议
 */
public class MeetingSubmitEvent {

    public boolean success;
    public String meetingId;// 会议ID
    /**
     * Added and removed hold only the change, not the full list.
     */
    public List<ParticipantsBean> added; // 新增的人员列表
    public List<ParticipantsBean> removed; // 删除的用户列表
}
