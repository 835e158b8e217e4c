/*
 * Fetches the list of users the signed-in account follows and posts it as a FollowUserListEvent.
 * packData sends the current account's work number in a JSON body. mMethod is not set here, so it
 * stays as the base class leaves it. On a "Y" result the callback copies each entry's
 * userWorkNumber into event.userIds; otherwise it passes the server's msg along. No onFailure
 * override exists, so network failures get only the base HttpCallback handling and no event from
 * this class.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.FollowUserListEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class FollowUserListRequest extends BaseHttpRequest{

    public FollowUserListRequest(){
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingShare/follow/user/list";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject jo = new JSONObject();
        // The account is read when packData runs, not at construction.
        jo.put("userWorkNumber", AccountManager.getAccount());
        params.putJsonParams(jo.toJSONString());

        mContentType = 1;
        mCallback = new FollowUserListCallback();

    }

    class FollowUserListCallback extends HttpCallback{
        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);

            String str = new String(t);
            FollowUserListEvent event = new FollowUserListEvent();

            try{
                JSONObject result = JSONObject.parseObject(str);

                if(result!=null && TextUtils.equals("Y", result.getString("result"))){
                    event.success = true;

                    // 从数据中解析出userWorkNumber
                    event.userIds = new JSONArray();
                    // A missing data array makes isEmpty throw, and the catch then overrides the
                    // success flag set above with false. Example: data
                    // [{"userWorkNumber":"A1"},{"userWorkNumber":"B2"}] yields userIds [A1, B2].
                    JSONArray joArray = result.getJSONArray("data");
                    if(!joArray.isEmpty()){
                        for(int i=0;i<joArray.size();i++){
                            JSONObject jo = joArray.getJSONObject(i);
                            // An entry without userWorkNumber adds a null to the list.
                            event.userIds.add(jo.getString("userWorkNumber"));
                        }
                    }

                }else{
                    event.success = false;
                    // msg is read only when a body object exists, so a null parse leaves message
                    // unset.
                    if(result!=null)
                        event.message = result.getString("msg");
                }


            }catch(Exception e){
                Logger2.error(FollowUserListRequest.class, "parseObject Exception.", e);
                event.success = false;
            }finally{
                EventBus.getDefault().post(event);
            }
        }
    }
}
