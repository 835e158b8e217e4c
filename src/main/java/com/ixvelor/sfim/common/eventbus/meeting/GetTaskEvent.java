package com.ixvelor.sfim.common.eventbus.meeting;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;

/**
 * 获取任务信息结果
 */

public class GetTaskEvent {

    public boolean success;
    public TaskDetailBean task;
    /**
     * Attachments stay raw fastjson, separate from the typed task.
     */
    public JSONArray attachments;
    public String message;
}
