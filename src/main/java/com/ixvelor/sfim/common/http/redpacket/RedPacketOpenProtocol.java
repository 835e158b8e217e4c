/*
 * Asks the red-packet service for the grab-or-open step of one batch and hands the result to a
 * RedPacketKeyCallback instead of the EventBus. packData builds on the signed payload from
 * RedPacketSignedProtocol and adds the batch number and method "2" to extraJson. It then sends the
 * whole object, encrypted with the user key, as one "data" parameter. The response is decrypted
 * with the same key. A plain body with code "666" triggers retryWithKey while retryCount is 0;
 * every other path reports to the callback.
 */
package com.ixvelor.sfim.common.http.redpacket;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;

public class RedPacketOpenProtocol extends RedPacketSignedProtocol {
    private RedPacketKeyCallback callback;
    private String batchNo;

    public RedPacketOpenProtocol(String batchNo, RedPacketKeyCallback callback) {
        this.callback = callback;
        this.batchNo = batchNo;
        mUrl = CurrentOperatorHolder.current.getRedPacketBase() + "/appRedpacket/grabOrOpenRedPacket";
        // The callback is installed in the constructor rather than in packData.
        mCallback = new RedPacketOpenCallback();
    }

    @Override
    public void packData() {
        // super.packData runs first, then the batch fields are added to extraJson. The object is
        // serialised and encrypted only after both puts, so both fields are in the sent data.
        super.packData();
        extraJson.put("reBatchNo", batchNo);
        extraJson.put("method", "2");
        params.put("data", AesHelper.encryptWithUserKey(extraJson.toJSONString()));
    }

    public class RedPacketOpenCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            LogUtil.error("RedPacketOpenProtocol", "获取拆红包地址失败,msg=" + strMsg);
            // The caller gets the generic network error text; strMsg goes only to the log.
            callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String s = new String(t);
            try {
                // If decryption throws, s keeps the raw body text and is parsed as plain JSON in
                // the else branch. Only a null or empty decryption result takes the retry branch.
                s = AesHelper.decryptWithUserKey(s);
            } catch (Exception e) {
                LogUtil.error("RedPacketOpenProtocol", "result=" + s + "exception=" + Log.getStackTraceString(e));
            }
            if (TextUtils.isEmpty(s)) {
                try {
                    // The raw body is parsed here because s is empty. For example, {"code":"666"}
                    // with retryCount 0 calls retryWithKey and returns without calling the
                    // callback; any other code or retryCount gives the network error text.
                    String code = JSON.parseObject(new String(t)).getString("code");
                    if (!TextUtils.isEmpty(code) && code.equals("666") && retryCount == 0) {
                        retryWithKey();
                        return;
                    } else {
                        callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
                    }
                    return;
                } catch (Exception e) {
                    LogUtil.error("RedPacketOpenProtocol", "获取拆红包地址失败,msg=" + Log.getStackTraceString(e));
                }
            } else {
                try {
                    JSONObject jsonObject = JSON.parseObject(s);
                    String msgCode = jsonObject.getString("msgCode");
                    if (!TextUtils.isEmpty(msgCode) && msgCode.equals("200")) {
                        // On success the body object is re-serialised and passed as a string. A
                        // missing body throws, and the path ends in the parse error message.
                        callback.onSuccess(jsonObject.getJSONObject("body").toJSONString());
                    } else {
                        // The server's msgString is passed as it stands.
                        callback.onFailure(jsonObject.getString("msgString"));
                    }
                    return;
                } catch (Exception e) {
                    LogUtil.error("RedPacketOpenProtocol", "result=" + s + "exception=" + Log.getStackTraceString(e));
                }
            }
            // Reached only when one of the parsing blocks above threw.
            callback.onFailure(NimApplication.getInstance().getString(R.string.parse_data_error));
        }
    }
}
