/*
 * Gives several task list results a common shape: success, a list of TaskDetailBean and a count.
 * count is its own field, so nothing here keeps it equal to tasks.size().
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.TaskDetailBean;

import java.util.List;

/**
 * 任务列表结果
 */

public class TaskListEvent {

    public boolean success;
    public List<TaskDetailBean> tasks;
    public int count;
}
