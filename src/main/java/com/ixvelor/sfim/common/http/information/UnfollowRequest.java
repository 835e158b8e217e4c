/*
 * Asks the server to unfollow one subscription for the current account and posts the result as an
 * InfoTagEvent on the default EventBus. The callback maps a transport failure, a non-"200" msgCode
 * or a parse error to the event it posts.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoTagEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;

/**
 * 取消关注
 */
public class UnfollowRequest extends BaseHttpRequest {

    /**
     * A single id sent unchanged, not wrapped in a JSON array as FollowRequest does.
     */
    private String subId;

    public UnfollowRequest(String subId) {
        mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/disfollow.do";
        this.subId = subId;
        mCallback = new UnfollowCallback();
    }

    @Override
    public void packData() {
        super.packData();
        params.put("account", AccountManager.getAccount());
        params.put("subId", subId);
    }

    public class UnfollowCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoTagEvent event = new InfoTagEvent();
            // On failure the tag field carries the error message.
            event.tag = strMsg;
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String serverBackData = new String(t);
            InfoTagEvent event = new InfoTagEvent();
            try {
                JSONObject json = JSON.parseObject(serverBackData);
                // A null parse result, such as from an empty body, or any msgCode other than "200"
                // reports failure.
                if (json != null && TextUtils.equals(json.getString("msgCode"), "200")) {
                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                // When the body is not JSON, parseObject throws, so success is never assigned
                // before the event in finally is posted.
                evvirel.commons.util.Logger2.error(UnfollowRequest.class, "Exception.", e);
            } finally {
                EventBus.getDefault().post(event);
            }

        }
    }
}
