/*
 * Removes one participant from a task through a JSON POST and publishes a
 * DeleteParticipatorsEvent. The constructor stores the task id and the single account to remove.
 * packData wraps that account into the list format the endpoint takes and names the logged-in
 * account as operator. The callback posts one event for every outcome, passing on the server's
 * "msg" when the removal is refused.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.DeleteParticipatorsEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 从会议任务中移除参与人
 * 
 */
public class DeleteParticipatorsRequest extends BaseHttpRequest {

    private String taskId;
    private String participatorAccount;
    
    public DeleteParticipatorsRequest(String taskId, String participatorAccount) {
        this.taskId = taskId;
        this.participatorAccount = participatorAccount;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() 
                + "/mtask/del/participators";
    }

    @Override
    public void packData() {
        JSONObject json = new JSONObject();
        // The operator is read at packData time, so it reflects the account logged in when the
        // body is built.
        json.put("operator", AccountManager.getAccount());// 操作人
        json.put("taskId", taskId);// 任务ID
        // The endpoint takes a list of participant objects, and this request always sends exactly
        // one. For account A100 the field becomes {"participators":[{"userWorkNumber":"A100"}]}.
        JSONArray participators = new JSONArray();
        JSONObject participator = new JSONObject();
        participator.put("userWorkNumber", participatorAccount);
        participators.add(participator);
        json.put("participators", participators);//参与人信息
        
        params.putJsonParams(json.toJSONString());
        mMethod = 1;// POST
        mContentType = 1;// JSON
        mCallback = new DeleteParticipatorsCallback();
    }
    

    class DeleteParticipatorsCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            DeleteParticipatorsEvent event = new DeleteParticipatorsEvent();
            event.success = false;
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            String result = new String(t);
            DeleteParticipatorsEvent event = new DeleteParticipatorsEvent();
            try {
                JSONObject json = JSONObject.parseObject(result);
                // Success requires "result" to equal "Y" exactly; any other value, including a
                // missing key, goes to the failure branch.
                boolean success = TextUtils.equals("Y", json.getString("result"));
                if (success) {
                    event.success = true;
                } else {
                    event.success = false;
                    event.message = json.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(DeleteParticipatorsRequest.class, "Exception.", e);
                // A reply that cannot be parsed is reported as a failure without a message.
                event.success = false;
            } finally {
                // Posting here makes sure one event goes out per response.
                EventBus.getDefault().post(event);
            }
        }
    }
}
