/*
 * Carries a loaded meeting as a MeetingListBean with only a success flag and no message text for
 * failures.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

/**
 * 从服务器获取会议成功事件
 */
public class MeetingLoadedEvent {
    public boolean success;
    public MeetingListBean meeting;
}
