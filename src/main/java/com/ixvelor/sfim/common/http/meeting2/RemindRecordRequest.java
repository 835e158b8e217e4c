/*
 * Asks the server to send a reminder about a meeting's record from the current user to the given
 * users, and reports the answer as a RemindEvent on the default EventBus. The callback treats a
 * "result" string of "200" as success, and copies the server's "msg" into the event in both cases.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.RemindEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.kymjs.rxvolley.client.HttpCallback;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 催报
 */
public class RemindRecordRequest extends BaseHttpRequest {

    private String meetingId;
    /**
     * Sent unchanged as one string under "users"; nothing here splits or checks it.
     */
    private String users;
    public RemindRecordRequest(String meetingId,String users) {
        this.meetingId=meetingId;
        this.users=users;
        this.mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/summary/remindRecoder";
    }
    @Override
    public void packData() {
       
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("fromAccid", AccountManager.getAccount());
        jsonObj.put("meetingId",meetingId );
        jsonObj.put("users",users);
        // This flag is always sent as true.
        jsonObj.put("checkHasRemindSwitch",true);
        params.putJsonParams(jsonObj.toJSONString());
        this.mMethod = 1;
        this.mContentType = 1;
        this.mCallback = new RemindCallback();
    }
    
    class RemindCallback extends HttpCallback{

        @Override
        public void onFailure(int errorNo, String errorMessage) {
            RemindEvent remindEvent=new RemindEvent();
            remindEvent.success=false;
            // On transport failure, the message is the error text supplied by the HTTP client.
            remindEvent.message=errorMessage;
            EventBus.getDefault().post(remindEvent);
            
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            RemindEvent remindEvent=new RemindEvent();
            String string=new String(t);
            try {
                JSONObject jsonObj=JSONObject.parseObject(string);
                // Compared as the string "200"; a numeric 200 still matches because getString
                // turns the number into text.
                if(TextUtils.equals("200", jsonObj.getString("result"))){
                    remindEvent.success=true;
                }else{
                    remindEvent.success=false;
                }
                // Set in both branches, so a successful reply can also carry a message. A null
                // parse result has already thrown on the line above and ends in the catch.
                remindEvent.message=jsonObj.getString("msg");
            } catch (Exception e) {
                Logger2.error(RemindRecordRequest.class, "Exception.", e);
                remindEvent.success=false;
            }finally{
                EventBus.getDefault().post(remindEvent);
            }
            
           
        }
        
    }
}
