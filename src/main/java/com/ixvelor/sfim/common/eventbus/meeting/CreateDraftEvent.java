/*
 * Carries a draft-creation result: the meeting's id, its MeetingListBean and two status values
 * that are described on their own fields.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

public class CreateDraftEvent {

    public boolean success;
    public String meetingId;
    public MeetingListBean meeting;
    public int status;// 记录重复日程的状态
    public boolean isNew; // 是否是新建的草稿
}
