/*
 * Tells the service that the current account has read a receipt message, and tracks that request
 * in the message's local extension through the IM SDK's MsgService. execute sets a
 * "receiptSendingTag" flag before sending, and skips the request when the flag is already present.
 * As a result, repeated calls for the same message send nothing while one request is in flight.
 * The callback always clears the flag afterwards. On a "200" reply it first stores "receiptUnread"
 * as true. Each flag change is written back with updateIMMessage.
 */
package com.ixvelor.sfim.common.http.receipt;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.session.model.extension.ReceiptMessageAttachment;

import java.util.HashMap;
import java.util.Map;

/**
 *已读回执协议
 */

public class ReadReceiptProtocol extends AppSignedRequest{
    private static final String TAG = ReadReceiptProtocol.class.getSimpleName();
    private IMMessage message;

    public ReadReceiptProtocol(IMMessage message) {
        this.message = message;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/sendRead";
    }

    /**
     * This takes the map that execute already read; a null map is replaced with a new one so the
     * flag has somewhere to go.
     */
    private void markSending(Map<String, Object> extension) {
        if (extension == null) {
            extension = new HashMap<>();
        }
        extension.put("receiptSendingTag", true);
        message.setLocalExtension(extension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    private void clearSending() {
        // If the message has no local extension there is no flag to remove, so nothing is written
        // back.
        Map<String, Object> extension = message.getLocalExtension();
        if (extension != null) {
            extension.remove("receiptSendingTag");
            message.setLocalExtension(extension);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
        }
    }

    private void markUnread() {
        Map<String, Object> extension = message.getLocalExtension();
        if (extension == null) {
            extension = new HashMap<>();
        }
        extension.put("receiptUnread", true);
        message.setLocalExtension(extension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    @Override
    public void execute() {
        Map<String, Object> localExtension = message.getLocalExtension();
        // Only the presence of the key is checked, not its value.
        if (localExtension == null || !localExtension.containsKey("receiptSendingTag")) {
            markSending(localExtension);
            super.execute();
        }
    }

    @Override
    public void packData() {
        super.packData();

        // This assumes the message's attachment is a ReceiptMessageAttachment; any other
        // attachment type throws ClassCastException here.
        String id = ((ReceiptMessageAttachment) message.getAttachment()).getValue().getId();
        params.put("id", id);
        params.put("account", AccountManager.getCurrentUser().accid);

        mCallback = new ReadReceiptCallback();
    }

    class ReadReceiptCallback extends HttpCallback {
        @Override
        public void onFailure(int i, String s) {
            clearSending();
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String result = new String(bytes);

            try {
                JSONObject json = JSON.parseObject(result);
                // A null parse result makes json.getString throw; the exception is only logged,
                // and clearSending below still runs.
                if (TextUtils.equals(json.getString("code"), "200")) {
                    markUnread();
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            clearSending();
        }
    }
}
