/*
 * Asks the server to lock a meeting room for a time slot on a date for the current user, and posts
 * a MeetingRoomLockEvent with the outcome. The constructor fixes the lock URL, and packData sends
 * the date, start, end, room id and the user's work number as "empCode". The callback reads a
 * boolean "success" from the reply and keeps "msg" when the server refuses.
 */
package com.ixvelor.sfim.common.http.meeting2;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingRoomLockEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.kymjs.rxvolley.client.HttpCallback;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class RoomLockRequest extends BaseHttpRequest{
    /**
     * The date, start and end are sent as the given strings with no parsing or range check, so an
     * end before the start reaches the server unchanged.
     */
    private String currDate;
    private String startTime;
    private String endTime;
    private String roomId;

    public RoomLockRequest(String currDate, String startTime, String endTime, String roomId) {
        this.currDate = currDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.roomId = roomId;
        this.mUrl = CurrentOperatorHolder.current.getNewBamsBase()+"/boardroom/lock";
    }
    
    @Override
    public void packData() {
        super.packData();
        JSONObject jobj = new JSONObject();
        jobj.put("currDate", currDate);
        jobj.put("startTime", startTime);
        jobj.put("endTime", endTime);
        // The room id is sent under "meetingroomId".
        jobj.put("meetingroomId", roomId);
        jobj.put("empCode", AccountManager.getAccount());
        params.putJsonParams(jobj.toJSONString());
        this.mMethod = 1;
        this.mContentType = 1;
        this.mCallback = new RoomLockCallback();
    }
    
    class RoomLockCallback extends HttpCallback {
        
        @Override
        public void onFailure(int errorNo, String errorMessage) {
            super.onFailure(errorNo, errorMessage);
            MeetingRoomLockEvent event = new MeetingRoomLockEvent();
            // No message on transport failure; errorMessage reaches only the parent handler.
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String str = new String(t);
            MeetingRoomLockEvent event = new MeetingRoomLockEvent();
            try {
                JSONObject jsonObject = JSONObject.parseObject(str);
                // A missing "success" key gives null, and unboxing it throws into the catch, so
                // such a reply fails without a message.
                if (jsonObject != null && jsonObject.getBoolean("success")) {
                    event.success = true;
                } else {
                    event.success = false;
                    if(jsonObject != null){
                        event.message = jsonObject.getString("msg");
                    }
                }
            }catch(Exception e){
                Logger2.error(RoomLockRequest.class, "Exception.", e);
                event.success = false;
            }finally{
                EventBus.getDefault().post(event);
            }
        }
    }

}
