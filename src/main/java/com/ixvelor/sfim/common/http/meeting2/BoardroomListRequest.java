/*
 * Fetches the meeting-room list for one date and reports the result as a BoardroomListEvent on the
 * default EventBus. The constructor fixes the URL from the current operator's base address,
 * packData builds the JSON body and installs the callback, and the callback turns either the
 * server reply or a transport failure into one posted event.
 */
package com.ixvelor.sfim.common.http.meeting2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.BoardroomListEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.kymjs.rxvolley.client.HttpCallback;
import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 会议室列表
 */
public class BoardroomListRequest extends BaseHttpRequest {

    /**
     * Sent unchanged under "currDate"; nothing here checks its format.
     */
    private String currDate;

    public BoardroomListRequest(String currDate) {
        this.currDate = currDate;
        this.mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/boardroom/list";
    }

    @Override
    public void packData() {
        // The parent's preparation runs before this request sets its own body and fields.
        super.packData();
        JSONObject jobj = new JSONObject();
        jobj.put("work_number", AccountManager.getAccount());
        jobj.put("currDate", currDate);
        params.putJsonParams(jobj.toJSONString());
        this.mMethod = 1;
        this.mContentType = 1;
        this.mCallback = new BoardroomListCallback();
    }

    class BoardroomListCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String errorMessage) {
            super.onFailure(errorNo, errorMessage);
            BoardroomListEvent event = new BoardroomListEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String str = new String(t);
            BoardroomListEvent event = new BoardroomListEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(str);
                // If the reply has no "success" key, getBoolean returns null and unboxing it
                // throws, so that reply fails through the catch instead of this branch.
                if (jsonObject != null && jsonObject.getBoolean("success")) {
                    event.success = true;
                    // The rooms stay a raw JSON array, which is null when "datas" is absent.
                    event.rooms = jsonObject.getJSONArray("datas");
                } else {
                    event.success = false;
                    if (jsonObject != null) {
                        event.message = jsonObject.getString("msg");
                    }
                }
            } catch (Exception e) {
                Logger2.error(BoardroomListRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                // Posting in finally means every reply produces exactly one event, whether parsing
                // succeeded, failed or threw.
                EventBus.getDefault().post(event);
            }
        }
    }

}
