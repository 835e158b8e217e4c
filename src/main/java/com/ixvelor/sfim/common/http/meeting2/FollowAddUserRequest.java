/*
 * Asks the server to add followed users for meeting sharing and reports the outcome on EventBus.
 * The constructor stores the work-number string and builds the URL from the current operator's
 * base address. packData puts that string in a JSON body and installs the callback. Both callback
 * paths post an AddSharedUserEvent whose success flag carries the outcome.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.AddSharedUserEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 关注人员请求
 * 添加关注人员
 */
public class FollowAddUserRequest extends BaseHttpRequest{
    /**
     * Sent unchanged as the single userWorkNumbers value, with no splitting or validation here.
     */
    private String userWorkNumbers;

    /**
     * The base address is read from CurrentOperatorHolder.current at construction, so a request
     * built before the operator changes keeps the old address.
     */
    public FollowAddUserRequest(String userWorkNumbers){
        this.userWorkNumbers = userWorkNumbers;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingShare/follow/add/user";
    }

    @Override
    public void packData() {
        // Base setup runs first, and the body, method code, content type and callback set below
        // are applied after it.
        super.packData();

        JSONObject jo = new JSONObject();
        jo.put("userWorkNumbers", userWorkNumbers);
        params.putJsonParams(jo.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new FollowAddUserCallback();
    }

    class FollowAddUserCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            AddSharedUserEvent event = new AddSharedUserEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            AddSharedUserEvent event = new AddSharedUserEvent();
            String str = new String(t);
            try{
                JSONObject result = JSONObject.parseObject(str);
                // Success only when the body parses to an object whose result field equals "Y". A
                // null parse, a missing field or any other value counts as failure.
                if(result!=null && TextUtils.equals(result.getString("result"), "Y")){
                    event.success = true;
                }else{
                    event.success = false;
                }
            }catch(Exception e){
                Logger2.error(FollowAddUserRequest.class, "Exception.", e);
                event.success = false;
            }finally{
                // Posting in finally means a parse exception still produces an event, with success
                // false.
                EventBus.getDefault().post(event);
            }
        }
    }
}
