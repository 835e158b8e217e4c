/*
 * Asks the server to remove followed users for meeting sharing and reports the result as a
 * CancelSharedUserEvent on EventBus. The URL is fixed from the current operator's base address at
 * construction. packData wraps the stored work-number string in a JSON body and attaches the
 * callback. The callback turns the reply's result flag into the event's success field.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.CancelSharedUserEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class FollowDeleteUserRequest extends BaseHttpRequest{
    /**
     * Passed through unchanged as the userWorkNumbers JSON value.
     */
    private String userWorkNumbers;

    public FollowDeleteUserRequest(String userWorkNumbers){
        this.userWorkNumbers = userWorkNumbers;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingShare/follow/delete/user";
    }
    @Override
    public void packData() {
        super.packData();
        JSONObject jo = new JSONObject();
        jo.put("userWorkNumbers", userWorkNumbers);
        params.putJsonParams(jo.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new FollowDeleteUserCallback();
    }

    class FollowDeleteUserCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            // The base callback's failure handling runs before this class posts its event.
            super.onFailure(errorNo, strMsg);

            CancelSharedUserEvent event = new CancelSharedUserEvent();
            event.success = false;
            EventBus.getDefault().post(event);

        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            // Base success handling runs first, and the same bytes are then decoded below.
            super.onSuccessInAsync(t);
            CancelSharedUserEvent event = new CancelSharedUserEvent();
            String str = new String(t);
            try{
                JSONObject result = JSONObject.parseObject(str);
                // Only a result of "Y" sets success. A null body object, a missing field or
                // another value leaves it false.
                if(result!=null && TextUtils.equals(result.getString("result"), "Y")){
                    event.success = true;
                }else{
                    event.success = false;
                }
            }catch(Exception e){
                Logger2.error(FollowDeleteUserRequest.class, "Exception.", e);
                event.success = false;
            }finally{
                // The finally block posts the event even after a parse exception, with success
                // false.
                EventBus.getDefault().post(event);
            }
        }
    }
}
