/*
 * Wraps a TaskDetailBean as a custom attachment of type 111 that cannot be forwarded, recalled or
 * collected. packData writes the task id, title, executor account and begin and end dates under
 * fixed keys, and parseData reads those five keys into a new bean.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.meeting.model.TaskDetailBean;

public class TaskAttachment extends CustomAttachment {

    /**
     * The JSON keys differ from the bean's accessor names, for example taskId for getTaskID and
     * beginDate for getTaskBeginTime, so these constants fix the mapping.
     */
    private static final String TASK_BEGINDATE = "beginDate";
    private static final String TASK_ENDDATE = "endDate";
    private static final String TASK_EXECUTOR = "executor";
    private static final String TASK_ID = "taskId";
    private static final String TASK_TITLE = "taskTitle";
    private static final String TASK_PCURL = "pcUrl";
    private TaskDetailBean mTaskDetailBean;

    public TaskAttachment() {
        super(111);
    }

    public TaskAttachment(TaskDetailBean bean) {
        super(111);
        mTaskDetailBean = bean;
    }

    public TaskDetailBean getValue() {
        return mTaskDetailBean;
    }

    // 是否允许转发
    @Override
    public boolean canForward() {
        return false;
    }

    // 是否允许撤回
    @Override
    public boolean canRecall() {
        return false;
    }
    @Override
    public boolean canCollect() {
        return false;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(TASK_ID, mTaskDetailBean.getTaskID());
        data.put(TASK_TITLE, mTaskDetailBean.getTaskTitle());
        data.put(TASK_EXECUTOR, mTaskDetailBean.getTaskExecutorAccount());
        data.put(TASK_BEGINDATE, mTaskDetailBean.getTaskBeginTime());
        data.put(TASK_ENDDATE, mTaskDetailBean.getTaskEndTime());
        // pcUrl is always written as an empty string, and parseData never reads it back.
        data.put(TASK_PCURL, "");

        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // The dates are read as strings, and any key absent from the JSON leaves the matching bean
        // field null.
        mTaskDetailBean = new TaskDetailBean();
        mTaskDetailBean.setTaskID(data.getString(TASK_ID));
        mTaskDetailBean.setTaskTitle(data.getString(TASK_TITLE));
        mTaskDetailBean.setTaskExecutorAccount(data.getString(TASK_EXECUTOR));
        mTaskDetailBean.setTaskBeginTime(data.getString(TASK_BEGINDATE));
        mTaskDetailBean.setTaskEndTime(data.getString(TASK_ENDDATE));
    }
}
