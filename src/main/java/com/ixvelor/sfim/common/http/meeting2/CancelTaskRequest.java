/*
 * Asks the server to cancel one task for the logged-in account and publishes a CancelTaskEvent
 * with the result. packData has to run before sending, because it sets the POST JSON body, the
 * method and the callback. The callback posts one event for each outcome: a network failure, a
 * server rejection carrying the server's "msg", or a parse exception.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.CancelTaskEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 取消任务
 * 
 */
public class CancelTaskRequest extends BaseHttpRequest {

    private String taskId;

    public CancelTaskRequest(String taskId) {
        this.taskId = taskId;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() 
                + "/mtask/cancle";
    }

    @Override
    public void packData() {
        JSONObject json = new JSONObject();
        json.put("taskId", taskId);// 任务ID
        // The operator is read when packData runs. It reflects whichever account is logged in when
        // the body is built, not when the request object was created.
        json.put("operator", AccountManager.getAccount());// 操作人

        params.putJsonParams(json.toJSONString());
        mMethod = 1;// POST
        mContentType = 1;// JSON
        mCallback = new CancelTaskCallback();
    }

    class CancelTaskCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            CancelTaskEvent event = new CancelTaskEvent();
            event.success = false;
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            CancelTaskEvent event = new CancelTaskEvent();
            try {
                JSONObject json = JSONObject.parseObject(result);
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    event.success = true;
                } else {
                    event.success = false;
                    // The server's own text is passed on so the caller can show why the cancel was
                    // refused.
                    event.message = json.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(CancelTaskRequest.class, "Exception.", e);
                // A reply that cannot be parsed is reported as a failure with no message.
                event.success = false;
            } finally {
                // The event is posted whether parsing succeeded or threw, so each response yields
                // exactly one event.
                EventBus.getDefault().post(event);
            }
        }
    }
}
