/*
 * Deletes every message of one notification type for the current account and reports the outcome
 * as a ResponseEvent. This class extends BaseHttpRequest and does not call super.packData. Its
 * parameters are therefore exactly the four it puts itself, including the app key and secret.
 * Success depends only on code "200". The event's message is set only for a network error or a
 * parse error. A reply with any other code arrives with success false and no message.
 */
package com.ixvelor.sfim.common.http.notification;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.notify.ResponseEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;

import de.greenrobot.event.EventBus;

public class DeleteUserMsgProtocol extends BaseHttpRequest {
    /**
     * The simple class name serves as the tag for parse-error logs.
     */
    private final String logTag = getClass().getSimpleName();
    private String typeId;

    public DeleteUserMsgProtocol(String typeId) {
        this.typeId = typeId;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/delUserCommonMsgAllV31.do";
    }

    @Override
    public void packData() {
        // The parent's packData is not called, so nothing else is added to params for this
        // request.
        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        params.put("typeId", typeId);
        params.put("account", AccountManager.getAccount());
        mCallback = new DeleteUserMsgCallback();
    }

    class DeleteUserMsgCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            ResponseEvent event = new ResponseEvent();
            event.success = false;
            // The message text comes from the net_error string resource, so subscribers can show
            // it directly.
            event.message = NimApplication.getInstance().getString(R.string.net_error);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String responseStr = new String(t);
            ResponseEvent event = new ResponseEvent();
            try {
                JSONObject jb = JSON.parseObject(responseStr);
                // Only code is checked; any "status" field is ignored.
                if (jb != null && TextUtils.equals("200", jb.getString("code"))) {
                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception ex) {
                event.success = false;
                // A parse failure carries its own message, distinct from the network error text.
                event.message = NimApplication.getInstance().getString(R.string.parse_data_error);
                LogUtil.error(logTag, Log.getStackTraceString(ex));
            }
            // Posted after the try, so each response produces exactly one event.
            EventBus.getDefault().post(event);
        }
    }
}
