/*
 * Sends receipt content from the current account to a team, and reports with an ActiveStateEvent
 * whether the service accepted it. The constructor keeps the team id and content. packData adds
 * them along with the sender's accid and installs the callback. One event is posted per response.
 * active is true only for a "200" code, and false on network failure, on any other code or on a
 * parse error.
 */
package com.ixvelor.sfim.common.http.receipt;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.receipt.ActiveStateEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;

public class SendReceiptProtocol extends AppSignedRequest{
    private static final String TAG = SendReceiptProtocol.class.getSimpleName();

    private String teamId;
    private String content;

    public SendReceiptProtocol(String teamId, String content) {
        this.teamId = teamId;
        this.content = content;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/sendReceipt";
    }

    @Override
    public void packData() {
        super.packData();

        // The sender is read from AccountManager when packing, not when the object is built.
        params.put("fromAccount",AccountManager.getCurrentUser().accid);
        params.put("teamId",teamId);
        params.put("content",content);

        mCallback = new SendReceiptCallback();
    }

    class SendReceiptCallback extends HttpCallback {
        @Override
        public void onFailure(int i, String s) {
            ActiveStateEvent evet = new ActiveStateEvent();
            evet.setActive(false);
            EventBus.getDefault().post(evet);
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String result = new String(bytes);

            ActiveStateEvent event = new ActiveStateEvent();

            try {
                // A null parse result throws at getString and lands in the catch, which gives
                // active=false.
                JSONObject json = JSON.parseObject(result);
                if (TextUtils.equals(json.getString("code"), "200")) {
                    event.setActive(true);
                } else {
                    event.setActive(false);
                }
            } catch (Exception e) {
                event.setActive(false);

                Log.e(TAG, Log.getStackTraceString(e));
            }

            EventBus.getDefault().post(event);
        }
    }
}
