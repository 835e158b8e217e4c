/*
 * Removes users from the share list on the server and posts a MemberRemoveEvent with the outcome.
 * The work-number string given to the constructor is sent unchanged as the userWorkNumbers JSON
 * value. On success the same string is echoed in event.userId. Failures carry either the server's
 * msg or the localized get_data_failed text.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.eventbus.meeting.MemberRemoveEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class ShareDeleteUserRequest extends BaseHttpRequest{
    /**
     * Sent as given, and this class does no joining, unlike the add request that takes a list.
     */
    private String userWorkNumbers;
    public ShareDeleteUserRequest(String userWorkNumbers){
        this.userWorkNumbers = userWorkNumbers;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingShare/share/delete/user";
    }

    @Override
    public void packData() {
        super.packData();

        JSONObject jo = new JSONObject();
        jo.put("userWorkNumbers", userWorkNumbers);
        params.putJsonParams(jo.toJSONString());

        mMethod = 1;
        mContentType = 1;
        mCallback = new ShareDeleteUserCallback();
    }

    class ShareDeleteUserCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            MemberRemoveEvent event = new MemberRemoveEvent();
            event.success = false;
            // Network failures get a localized message from the application's resources, which the
            // subscriber can display as is.
            event.message = NimApplication.getInstance().getString(R.string.get_data_failed);

            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String str = new String(t);

            MemberRemoveEvent event = new MemberRemoveEvent();
            try{
                JSONObject result = JSONObject.parseObject(str);
                // Only "Y" succeeds. A null body object throws on this line and falls into the
                // catch.
                if(TextUtils.equals(result.getString("result"), "Y")){
                    event.success = true;
                    // Echoes exactly the string that was sent, so the subscriber can tell which
                    // users the removal covered.
                    event.userId = userWorkNumbers;
                }else{
                    event.success = false;
                    event.message = result.getString("msg");
                }
            }catch(Exception e){
                Logger2.error(ShareDeleteUserRequest.class, "Exception.", e);
                event.success = false;
                // Exceptions reuse the network-failure text rather than a parse-specific one.
                event.message = NimApplication.getInstance().getString(R.string.get_data_failed);
            }finally{
                EventBus.getDefault().post(event);
            }
        }
    }
}
