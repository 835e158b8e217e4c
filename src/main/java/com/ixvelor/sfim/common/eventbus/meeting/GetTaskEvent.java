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
    /** Accounts of the creator, executor and participants. */
    public JSONArray participantAccounts;
    /** The current user's role: "1" creator, "2" executor, "3" participant, "4" none. */
    public String role;
}
