/*
 * Groups meetings as a list of lists of MeetingListBean, where each inner list is one group, with
 * a success flag beside it.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.List;

/**
 * 根据日期获取会议日程列表
 */
public class MeetingsByDateEvent {

    public boolean success;
    public List<List<MeetingListBean>> groups;

}
