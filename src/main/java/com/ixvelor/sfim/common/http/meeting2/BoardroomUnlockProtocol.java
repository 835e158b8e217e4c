/*
 * Sends an unlock request for one meeting room and time slot, then reports the outcome as a
 * BoardroomUnlockEvent on the default EventBus. The constructor stores the slot fields and builds
 * the URL from the current operator's base address. packData must run before the request is sent:
 * it turns the stored fields, plus the signed-in account, into a JSON body and installs the
 * callback. Each callback path posts one event.
 */
package com.ixvelor.sfim.common.http.meeting2;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.BoardroomUnlockEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

public class BoardroomUnlockProtocol extends BaseHttpRequest {

    private String date;

    private String startTime;

    private String endTime;

    private String roomId;

    public BoardroomUnlockProtocol(String date, String startTime, String endTime, String roomId) {
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.roomId = roomId;
        // The operator's base address is read here, when the object is built, not when the request
        // is sent.
        mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/boardroom/unlock";
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject param = new JSONObject();
        param.put("currDate", date);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("meetingroomId", roomId);
        // The employee code is read when packData runs, so it reflects the account signed in at
        // that moment.
        param.put("empCode", AccountManager.getAccount());
        params.putJsonParams(param.toJSONString());
        mMethod = 1;
        mContentType = 1;
        mCallback = new BoardroomUnlockCallback();
    }

    class BoardroomUnlockCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            BoardroomUnlockEvent event = new BoardroomUnlockEvent();
            event.success = false;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String s = new String(t);
            BoardroomUnlockEvent event = new BoardroomUnlockEvent();
            try {
                JSONObject jsonObject = JSONObject.parseObject(s);
                // Success here comes from a boolean "success" field, not from result "Y". If that
                // field is missing, getBoolean returns null and unboxing it throws; the catch
                // below then posts a failure.
                if (jsonObject != null && jsonObject.getBoolean("success")) {
                    event.success = true;
                } else {
                    event.success = false;
                    if (jsonObject != null) {
                        // The server's msg text is copied only when the body parsed to an object;
                        // a null parse leaves message unset.
                        event.message = jsonObject.getString("msg");
                    }
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(BoardroomUnlockProtocol.class, "Exception.", e);
                event.success = false;
            } finally {
                // Because the post is in finally, one event goes out whether parsing succeeded,
                // returned null or threw.
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
