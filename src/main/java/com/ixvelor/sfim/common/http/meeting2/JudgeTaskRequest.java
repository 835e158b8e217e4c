/*
 * Checks one task with the server by a GET request with the task id in the URL path, and publishes
 * a JudgeTaskEvent. packData sets no body, only the method, content type and callback. On success
 * the event carries the task id this request was built with, so a subscriber can tell which task
 * passed. A rejection carries the server's "msg".
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.JudgeTaskEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 校验任务
 * 
 */
public class JudgeTaskRequest extends BaseHttpRequest {
    
    private String taskId;

    public JudgeTaskRequest(String taskId) {
        this.taskId = taskId;
        // The id is part of the path, so this endpoint needs no JSON body.
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() 
                + "/mtask/judge/task/" + taskId;
    }

    @Override
    public void packData() {
        mMethod = 0;// GET
        mContentType = 1;// JSON
        mCallback = new JudgeTaskCallback();
    }

    class JudgeTaskCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            JudgeTaskEvent event = new JudgeTaskEvent();
            event.success = false;
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            JudgeTaskEvent event = new JudgeTaskEvent();
            try {
                JSONObject json = JSON.parseObject(result);
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    event.success = true;
                    // The id comes from the request, not from the response body.
                    event.taskId = taskId;
                } else {
                    event.success = false;
                    event.message = json.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(JudgeTaskRequest.class, "Exception.", e);
                // An unparseable reply is posted as a failure with no message.
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
