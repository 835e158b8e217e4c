/*
 * Adds users to the current share list on the server and reports back with an AddMembersEvent.
 * packData joins the stored list of work numbers into one comma-separated string for the JSON
 * body. On a "Y" result the event carries the same list that was sent. Otherwise it carries the
 * server's msg, or a localized get_data_failed string for network failures and exceptions.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.eventbus.meeting.AddMembersEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class ShareAddUserRequest extends BaseHttpRequest{
    /**
     * Must be non-null when packData runs, since its size is read there.
     */
    private List<String> userWorkNumbers;

    public ShareAddUserRequest(List<String> userWorkNumbers){
        this.userWorkNumbers = userWorkNumbers;
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingShare/share/add/user";
    }

    @Override
    public void packData() {
        super.packData();

        JSONObject jo = new JSONObject();
        // Built by joining with commas and no trailing separator: [A, B, C] becomes "A,B,C", a
        // single item stays as is, and an empty list sends an empty string.
        String uwn = "";
        for(int i=0;i<userWorkNumbers.size();i++){
            uwn = uwn+userWorkNumbers.get(i) + (i==userWorkNumbers.size()-1?"":",");
        }

        jo.put("userWorkNumbers", uwn);
        params.putJsonParams(jo.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new ShareAddUserCallback();
    }

    class ShareAddUserCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            AddMembersEvent event = new AddMembersEvent();
            event.success = false;
            event.message = NimApplication.getInstance().getString(R.string.get_data_failed);

            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String str = new String(t);
            AddMembersEvent event = new AddMembersEvent();
            try{
                JSONObject result = JSONObject.parseObject(str);
                // result is not null-checked. A null parse throws here and takes the catch path
                // with the generic failure message.
                if(TextUtils.equals(result.getString("result"), "Y")){
                    event.success = true;
                    // The event gets a reference to the request's own list, not a copy of it.
                    event.userIds = userWorkNumbers;
                }else{
                    event.success = false;
                    event.message = result.getString("msg");
                }
            }catch(Exception e){
                Logger2.error(ShareAddUserRequest.class, "Exception.", e);
                event.success = false;
                event.message = NimApplication.getInstance().getString(R.string.get_data_failed);
            }finally{
                EventBus.getDefault().post(event);
            }
        }
    }
}
