/*
 * Submits a new task built from a ScheduleInfoBean and publishes a CreateTaskEvent. On success the
 * event carries the task id the server assigned. packData copies bean getters into the request
 * keys, marks the call as a JSON POST and installs the callback that parses the reply. A failure,
 * a rejection or an unreadable reply each ends in one posted event with success false.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.CreateTaskEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.ScheduleInfoBean;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 创建任务
 * 
 */
public class CreateTaskRequest extends BaseHttpRequest {

    private ScheduleInfoBean taskModel;

    public CreateTaskRequest(ScheduleInfoBean taskModel) {
        this.taskModel = taskModel;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase()
                + "/mtask/create/task";
    }

    @Override
    public void packData() {
        // Each key is filled from the getter written on its line. This pairing of server keys to
        // ScheduleInfoBean getters is the same one UpdateTaskRequest uses, so a change here must
        // be mirrored there to keep create and update in step.
        JSONObject json = new JSONObject();
        json.put("taskTitle", taskModel.getTitle());// 任务名称
        json.put("taskContent", taskModel.getStartTime());// 任务描述
        json.put("beginDate", taskModel.getEndTime());// 开始时间
        json.put("endDate", taskModel.getLocation());// 结束时间
        json.put("taskSource", taskModel.getCreatorName());// 任务来源
        json.put("creator", taskModel.getRemark());// 任务创建人
        json.put("urgent", taskModel.getRoomName());// 紧急程度
        // executors and participators are put as whatever objects the getters return. fastjson
        // serializes them when toJSONString runs below.
        json.put("executors", taskModel.getParticipants());// 执行人集合
        json.put("remindType", taskModel.getDescription());// 提醒类型
        json.put("remindDate", taskModel.getOrganizer());// 提醒时间
        json.put("creatorName", taskModel.getSummary());// 任务创建人姓名
        json.put("participators", taskModel.getFeedbacks());// 参与人
        json.put("messager", taskModel.getType());// 提醒人
        
        params.putJsonParams(json.toJSONString());
        mMethod = 1;// POST
        mContentType = 1;// JSON
        mCallback = new CreateTaskCallback();
    }


    class CreateTaskCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            CreateTaskEvent event = new CreateTaskEvent();
            event.success = false;
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            String result = new String(t);
            CreateTaskEvent event = new CreateTaskEvent();
            try {
                JSONObject json = JSONObject.parseObject(result);
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    event.success = true;
                    JSONObject data = json.getJSONObject("data");
                    // Only the new task id is read from data. A missing data object throws here,
                    // and the event goes out as a failure from the catch.
                    event.taskId = data.getString("taskId");
                } else {
                    event.success = false;
                    // A rejection carries the server's "msg" so the caller can show the reason.
                    event.message = json.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(CreateTaskRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                // The event is posted on every path through the try, including after an exception.
                EventBus.getDefault().post(event);
            }
        }
    }
}
