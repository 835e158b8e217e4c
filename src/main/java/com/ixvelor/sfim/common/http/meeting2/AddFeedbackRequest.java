/*
 * Sends a new feedback entry for a task to the server as a JSON POST, then reports the outcome as
 * an AddFeedbackEvent on the default EventBus. The constructor fixes the endpoint from the current
 * operator's base address. packData builds the body from the bean and installs the callback. The
 * callback turns either a transport failure or the server's reply into one posted event. On
 * success the server's echoed data is rebuilt into a new TaskFeedBackBean instead of handing back
 * the bean that was sent.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.AddFeedbackEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.TaskFeedBackBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 添加反馈
 * 
 */
public class AddFeedbackRequest extends BaseHttpRequest {

    private TaskFeedBackBean feedbackBean;
    
    public AddFeedbackRequest(TaskFeedBackBean feedbackBean) {
        this.feedbackBean = feedbackBean;
        // The base address is read when the request is constructed, so a later change of the
        // current operator does not change where this request goes.
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() 
                + "/mtask/add/feedback";
    }

    @Override
    public void packData() {
        JSONObject json = new JSONObject();
        json.put("feedback", feedbackBean.getFeedBack());
        json.put("operator", feedbackBean.getFeedBackPeopleAccount());
        json.put("operatorName", feedbackBean.getFeedBackName());
        json.put("taskId", feedbackBean.getTaskID());
        
        params.putJsonParams(json.toJSONString());
        mMethod = 1;// POST
        mContentType = 1;// JSON
        // The callback is created here rather than in the constructor, so packData has to run
        // before the request is sent or no reply handler is set.
        mCallback = new AddFeedbackCallback();
    }
    

    class AddFeedbackCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
              AddFeedbackEvent event = new AddFeedbackEvent();
              event.success = false;
              event.message = strMsg;
              EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t); 
            AddFeedbackEvent event = new AddFeedbackEvent();
            try {
                JSONObject json = JSONObject.parseObject(result);
                // Only a "result" of exactly "Y" counts as success. A missing key gives null,
                // which compares unequal, so the reply falls into the failure branch.
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    event.success = true;
                    JSONObject data = json.getJSONObject("data");
                    TaskFeedBackBean feedback = new TaskFeedBackBean();
                    feedback.setFeedBackName(data.getString("feedbackName"));
                    feedback.setFeedBack(data.getString("feedback"));
                    feedback.setFeedBackPeopleAccount(data.getString("feedbacker"));
                    feedback.setTaskID(data.getString("feedbackId"));
                    // An empty or missing feedbackDate is formatted as 0. A non-numeric value
                    // makes Long.parseLong throw, which lands in the catch and still reaches the
                    // post in finally.
                    String date = data.getString("feedbackDate");
                    feedback.setFeedBackTime(TimeUtils.format(TextUtils.isEmpty(date) ? 
                            0 : Long.parseLong(date), "MM月dd日"));
                    event.feedback = feedback;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(AddFeedbackRequest.class, "Exception.", e);
            } finally {
                // Posting in finally means subscribers get one event per response, even when
                // parsing throws.
                EventBus.getDefault().post(event);
            }
        }
    }
}
