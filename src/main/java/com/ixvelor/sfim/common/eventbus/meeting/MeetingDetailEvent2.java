/*
 * Carries one MeetingListBean with a success flag and message; meeting is null unless the sender
 * fills it.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

/**
 * 新建/编辑日程事件
 */
public class MeetingDetailEvent2 {
    public boolean success;
    public String message;
    public MeetingListBean meeting;
}
