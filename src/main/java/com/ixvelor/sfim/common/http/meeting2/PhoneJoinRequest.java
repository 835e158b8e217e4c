/*
 * Asks the net-meeting service to dial one participant into a meeting by phone, and reports the
 * outcome as a SelectionResult on the default EventBus. packData puts the target's role and phone
 * number as the only entry of "partyList", next to the meeting id, work number and user id. The
 * callback posts success when "result" is "Y"; otherwise it carries the server's "msg" or the
 * exception text.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.activity.SelectionResult;
import com.ixvelor.sfim.meeting.model.CallTarget;
import com.kymjs.rxvolley.client.HttpCallback;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 电话呼叫参会人
 */
public class PhoneJoinRequest extends BaseHttpRequest{

    /**
     * Read only in packData, for its role and phone number.
     */
    private CallTarget joiner;
    private String meetingId;
    private String userId;
    private String workNumber;

    public PhoneJoinRequest(CallTarget joiner, String meetingId, String workNumber, String userId) {
        this.joiner = joiner;
        this.meetingId = meetingId;
        this.userId = userId;
        this.workNumber = workNumber;
        // Built on getNetMeetingBase rather than getNewBamsBase.
        this.mUrl = CurrentOperatorHolder.current.getNetMeetingBase()+"/memberrest/join/phone";
    }
    
    @Override
    public void packData() {
        this.mMethod = 1;
        this.mContentType = 1;
        this.mCallback = new PhoneJoinCallback();
        JSONObject jobj = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject user = new JSONObject();
        user.put("Role", this.joiner.getRole());
        user.put("phone", this.joiner.getPhone());
        array.add(user);
        
        jobj.put("meetingId", meetingId);
        // The key spellings ("Role", "worknumber") are sent exactly as written, so renaming them
        // changes the request body.
        jobj.put("worknumber", workNumber);
        jobj.put("userId", userId);
        jobj.put("partyList", array);
        params.putJsonParams(jobj.toJSONString());
    }
    
    class PhoneJoinCallback extends HttpCallback {
        
        @Override
        public void onFailure(int errorNo, String errorMessage) {
            super.onFailure(errorNo, errorMessage);
            SelectionResult result = new SelectionResult();
            result.success = false;
            result.message = errorMessage;
            EventBus.getDefault().post(result);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            parseResult(new String(t));
        }
        
        private void parseResult(String str){
            SelectionResult result = new SelectionResult();
            try {
                JSONObject jsonObject = JSON.parseObject(str);
                // A null parse result, for example from an empty body, makes this call throw, so
                // it lands in the catch with the exception text as the message.
                if (TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    result.success = true;
                } else {
                    result.success = false;
                    result.message = jsonObject.getString("msg");
                }
            } catch (Exception e) {
                Logger2.error(PhoneJoinRequest.class, "Exception.", e);
                result.success = false;
                result.message = e.getMessage();
            } finally{
                // finally ensures that every reply yields exactly one posted result.
                EventBus.getDefault().post(result);
            }
            
        }
    }

}
