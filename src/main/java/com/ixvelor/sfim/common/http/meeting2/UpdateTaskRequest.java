/*
 * Sends the edited version of an existing task as a JSON POST and publishes a TaskUpdateEvent.
 * packData maps ScheduleInfoBean getters onto the same keys CreateTaskRequest uses and adds the
 * task id. It also records the logged-in account and that account's name as the operator. The
 * callback posts one event for every outcome, with the server's "msg" on rejection.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.TaskUpdateEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.ScheduleInfoBean;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 修改任务
 * 
 */
public class UpdateTaskRequest extends BaseHttpRequest {
    
    private ScheduleInfoBean taskModel;
    
    public UpdateTaskRequest(ScheduleInfoBean taskModel) {
        this.taskModel = taskModel;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() 
                + "/mtask/update/mobile";
    }

    @Override
    public void packData() {
        JSONObject json = new JSONObject();
        // The task id tells the server which existing task to change.
        json.put("taskId", taskModel.getId());
        json.put("taskTitle", taskModel.getTitle());// 任务名称
        json.put("taskContent", taskModel.getStartTime());// 任务描述
        // Operator fields are read from AccountManager when the body is built. getCurrentUser()
        // must return a user here, because its name is read directly.
        json.put("operator", AccountManager.getAccount());// 任务操作人
        json.put("creator", taskModel.getRemark());// 任务创建人
        json.put("creatorName", taskModel.getSummary());// 任务创建人姓名
        json.put("endDate", taskModel.getLocation());// 结束时间
        json.put("messager", taskModel.getType());// 提醒人
        json.put("operatorName", AccountManager.getCurrentUser().name);//任务操作人姓名
        json.put("executors", taskModel.getParticipants());// 执行人集合
        json.put("participators", taskModel.getFeedbacks());// 参与人
        json.put("remindDate", taskModel.getOrganizer());// 提醒时间
        json.put("remindType", taskModel.getDescription());// 提醒类型
        json.put("urgent", taskModel.getRoomName());// 紧急程度
        json.put("taskSource", taskModel.getCreatorName());// 任务来源
        // A null or empty begin time is sent as "" instead of null. fastjson's toJSONString drops
        // null values by default, so this keeps beginDate present in the body.
        json.put("beginDate", TextUtils.isEmpty(taskModel.getEndTime()) ? "" : taskModel.getEndTime());// 开始时间
        json.put("endDate", taskModel.getLocation());// 结束时间
        
        params.putJsonParams(json.toJSONString());
        mMethod = 1;// POST
        mContentType = 1;// JSON
        mCallback = new UpdateTaskCallback();
    }
    

    class UpdateTaskCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            TaskUpdateEvent event = new TaskUpdateEvent();
            event.success = false;
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            TaskUpdateEvent event = new TaskUpdateEvent();
            String result = new String(t);
            try {
                JSONObject json = JSONObject.parseObject(result);
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    // A successful update returns no data to parse, so only the flag is set.
                    event.success = true;
                } else {
                    event.success = false;
                    event.message = json.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(UpdateTaskRequest.class, "Exception.", e);
                // A reply that cannot be parsed is reported as a failure with no message.
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
