/*
 * Loads the work numbers of users on the signed-in account's share list and posts them in a
 * MemberLoadEvent. packData sends the current account in a JSON body and does not set mMethod,
 * leaving the base class value. A "Y" reply fills event.userIds from each data entry's
 * userWorkNumber, and any other result passes the server's msg through. Network failures and parse
 * exceptions get different localized messages: get_data_failed and parse_data_error.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.MemberLoadEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class ShareUserListRequest extends BaseHttpRequest{

    public ShareUserListRequest(){
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingShare/share/user/list";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject jo = new JSONObject();
        // The account is read at pack time, so it reflects whoever is signed in then.
        jo.put("userWorkNumber", AccountManager.getAccount());
        params.putJsonParams(jo.toJSONString());
        mContentType = 1;
        mCallback = new ShareUserListCallback();
    }

    class ShareUserListCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            MemberLoadEvent event = new MemberLoadEvent();
            event.success = false;
            event.message = NimApplication.getInstance().getString(R.string.get_data_failed);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String str = new String(t);
            MemberLoadEvent event = new MemberLoadEvent();
            try{
                JSONObject result = JSONObject.parseObject(str);
                // A null parse throws here and is reported through the catch with
                // parse_data_error.
                if (TextUtils.equals("Y", result.getString("result"))){
                    event.success = true;
                    event.userIds = new ArrayList<>();
                    // A missing data array throws on isEmpty, and the catch then sets success back
                    // to false. Example: data [{"userWorkNumber":"A1"}] gives userIds [A1]; data
                    // [] gives an empty list with success true.
                    JSONArray joArray = result.getJSONArray("data");
                    if(!joArray.isEmpty()){
                        for(int i=0;i<joArray.size();i++){
                            JSONObject jo = joArray.getJSONObject(i);
                            event.userIds.add(jo.getString("userWorkNumber"));
                        }
                    }
                }else{
                    event.success = false;
                    // The server's msg is used as is, and it is null when the field is absent.
                    event.message = result.getString("msg");
                }
            }catch (Exception e){
                Logger2.error(ShareUserListRequest.class, "Exception.", e);
                event.success = false;
                event.message = NimApplication.getInstance().getString(R.string.parse_data_error);
            }finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
