/*
 * Asks the service which accounts have and have not read a given receipt message, and posts the
 * answer as a ReceiptStateEvent. packData adds the message id and installs the callback, which
 * posts one event per response. enabled is true only when the code is "200" and the body could be
 * read. In that case the event also carries a ReceiptMessageBean with the readAccount and
 * unreadAccount arrays.
 */
package com.ixvelor.sfim.common.http.receipt;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.receipt.ReceiptStateEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.session.model.ReceiptMessageBean;

import de.greenrobot.event.EventBus;

/**
 * 查询回执消息的已读/未读账号协议
 */

public class ReceiptStatusProtocol extends AppSignedRequest{
    private String messageId;

    public ReceiptStatusProtocol(String messageId) {
        this.messageId = messageId;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/getReceiptStatus";
    }

    @Override
    public void packData() {
        super.packData();

        params.put("id",messageId);

        mCallback = new ReceiptStatusCallback();
    }

    class ReceiptStatusCallback extends HttpCallback {
        @Override
        public void onFailure(int i, String s) {
            ReceiptStateEvent evet = new ReceiptStateEvent();
            evet.setEnabled(false);
            EventBus.getDefault().post(evet);
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String result = new String(bytes);

            ReceiptStateEvent event = new ReceiptStateEvent();

            try {
                JSONObject json = JSON.parseObject(result);
                if (TextUtils.equals(json.getString("code"), "200")) {
                    event.setEnabled(true);

                    // A missing body leaves body null, so the next line throws. The catch then
                    // resets enabled to false, which means an event never reports enabled without
                    // a receipt.
                    JSONObject body = json.getJSONObject("body");
                    ReceiptMessageBean receipt = new ReceiptMessageBean();
                    receipt.setReadArray(body.getJSONArray("readAccount"));
                    receipt.setUnreadArray(body.getJSONArray("unreadAccount"));

                    event.setReceipt(receipt);
                } else {
                    event.setEnabled(false);
                }
            } catch (Exception e) {
                event.setEnabled(false);
                Log.i("ReceiptMessageStatus",Log.getStackTraceString(e));
            }
            // Every outcome except a network failure reaches this post; onFailure posts its own
            // disabled event.
            EventBus.getDefault().post(event);
        }
    }
}
