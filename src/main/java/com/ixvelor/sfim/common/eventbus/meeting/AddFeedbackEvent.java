/*
 * Carries the result of adding a feedback entry: success, message text and a TaskFeedBackBean that
 * stays null unless set.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.TaskFeedBackBean;

/**
 * 从服务器添加回馈事件
 */

public class AddFeedbackEvent {
    public boolean success;
    public String message;
    public TaskFeedBackBean feedback;
}
