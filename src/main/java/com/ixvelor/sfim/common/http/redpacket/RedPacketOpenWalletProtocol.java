/*
 * Requests the wallet page data from the red-packet service and hands the result to a
 * RedPacketKeyCallback. packData adds nothing of its own: it encrypts the signed extraJson from
 * RedPacketSignedProtocol with the user key and sends it as the "data" parameter. The response is
 * decrypted with the same key. A plain body with code "666" causes one retryWithKey while
 * retryCount is 0; otherwise msgCode "200" leads to onSuccess with the body object, and anything
 * else leads to onFailure.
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

public class RedPacketOpenWalletProtocol extends RedPacketSignedProtocol {
    private RedPacketKeyCallback callback;

    public RedPacketOpenWalletProtocol(RedPacketKeyCallback callback) {
        mUrl = CurrentOperatorHolder.current.getRedPacketBase() + "/appRedpacket/myPacketUrl";
        this.callback = callback;
        // The callback is installed in the constructor, so it is already set before packData runs.
        mCallback = new RedPacketOpenWalletCallback();
    }

    @Override
    public void packData() {
        super.packData();
        // The encrypted data is the parent's signed payload with no extra fields.
        params.put("data", AesHelper.encryptWithUserKey(extraJson.toJSONString()));
    }

    public class RedPacketOpenWalletCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            LogUtil.error("RedPacketOpenWalletProtocol", "获取我的钱包地址失败,msg=" + strMsg);
            // The caller sees the generic network error text; strMsg is only logged.
            callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String s = new String(t);
            try {
                // When decryption throws, s keeps the raw text and the else branch below tries to
                // parse it as plain JSON. Only a null or empty decryption result takes the code
                // check.
                s = AesHelper.decryptWithUserKey(s);
            } catch (Exception e) {
                LogUtil.error("RedPacketOpenWalletProtocol", "result=" + s + "exception=" + Log.getStackTraceString(e));
            }
            if (TextUtils.isEmpty(s)) {
                try {
                    // The undecrypted body is read for its code. "666" with retryCount 0 calls
                    // retryWithKey and returns without calling the callback; any other code gives
                    // the network error text.
                    String code = JSON.parseObject(new String(t)).getString("code");
                    if (!TextUtils.isEmpty(code) && code.equals("666") && retryCount == 0) {
                        retryWithKey();
                        return;
                    } else {
                        callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
                    }
                    return;
                } catch (Exception e) {
                    LogUtil.error("RedPacketOpenWalletProtocol", "获取我的钱包地址失败,msg=" + Log.getStackTraceString(e));
                }
            } else {
                try {
                    JSONObject jsonObject = JSON.parseObject(s);
                    String msgCode = jsonObject.getString("msgCode");
                    if (!TextUtils.isEmpty(msgCode) && msgCode.equals("200")) {
                        // The body object is re-serialised before being passed on. A missing body
                        // throws, and the path ends in the parse error message.
                        callback.onSuccess(jsonObject.getJSONObject("body").toJSONString());
                    } else {
                        // The server's msgString reaches the caller as it stands.
                        callback.onFailure(jsonObject.getString("msgString"));
                    }
                    return;
                } catch (Exception e) {
                    LogUtil.error("RedPacketOpenWalletProtocol", "获取我的钱包地址失败,msg=" + Log.getStackTraceString(e));
                }
            }
            // Reached only after one of the parsing blocks above threw.
            callback.onFailure(NimApplication.getInstance().getString(R.string.parse_data_error));
        }
    }
}
