package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.List;

/**
 * 获取会议历史事件
 */
public class MeetingHistoryEvent {
    public boolean success;
    public String message;

    public List<MeetingListBean> meetings;
    public String meetingName;
    /** Cycle code of the recurring meeting. */
    public String cycleType;
    /** Length of each meeting, as a decimal string. */
    public String cycleLength;
    public String managerNames;

    /**
     * Echo the query filters so receivers can match the result to its request.
     */
    public String startDate;
    public String endDate;
    public String keyword;
    public String meetingType;
}
