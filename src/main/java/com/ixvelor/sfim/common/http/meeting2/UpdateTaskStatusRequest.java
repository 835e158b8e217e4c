/*
 * Sets one task's status for the logged-in operator and publishes a TaskStatusEvent. The
 * constructor turns its boolean into a status code once. packData sends that code with the task id
 * as a JSON POST. On success the event carries this request's task id, so subscribers can match it
 * to the task they changed.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.TaskStatusEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 更新任务状态
 * 
 */
public class UpdateTaskStatusRequest extends BaseHttpRequest {

    private String taskId;
    private String taskStatus;
    
    public UpdateTaskStatusRequest(String taskId, boolean isFinish) {
        this.taskId = taskId;
        // true sends "2" and false sends "1". Callers pass the intent and never the raw code.
        this.taskStatus = isFinish ? "2" : "1";
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() 
                + "/mtask/update";
    }


    @Override
    public void packData() {
        JSONObject json = new JSONObject();
        json.put("taskId", taskId);
        json.put("taskStatus", taskStatus);
        // The operator is taken at packData time from the logged-in account.
        json.put("operator", AccountManager.getAccount());// 任务操作人
        
        params.putJsonParams(json.toJSONString());
        mMethod = 1;// POST
        mContentType = 1;// JSON
        mCallback = new UpdateTaskStatusCallback();
    }


    class UpdateTaskStatusCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            TaskStatusEvent event = new TaskStatusEvent();
            event.success = false;
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            TaskStatusEvent event = new TaskStatusEvent();
            try {
                JSONObject json = JSONObject.parseObject(result);
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    event.success = true;
                    // The id is echoed from the request, because the reply is not read for it.
                    event.taskId = taskId;
                } else {
                    event.success = false;
                    event.message = json.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(UpdateTaskStatusRequest.class, "Exception.", e);
                // A reply that cannot be parsed still produces one failed event via the finally
                // block.
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
