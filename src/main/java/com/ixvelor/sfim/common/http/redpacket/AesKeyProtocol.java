/*
 * Fetches the red-packet AES key and stores it in RedPacketCache for the signed red-packet
 * requests. The reply is an encrypted string. It is decrypted with AesHelper.decryptFirstKey and
 * parsed, and its "time" and "key" fields are saved as the expire time and the token. The caller's
 * RedPacketKeyCallback then gets onSuccess once both values are cached, or onFailure with a
 * localized network or parse error message.
 */
package com.ixvelor.sfim.common.http.redpacket;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.redpacket.model.RedPacketCache;

/**
 * Aes秘钥协议
 */

public class AesKeyProtocol extends BaseHttpRequest {
    /**
     * This is the caller's listener; RedPacketSignedProtocol.retryWithKey passes one that re-runs
     * the original request.
     */
    private RedPacketKeyCallback callback;

    public AesKeyProtocol(RedPacketKeyCallback keyCallback) {
        this.callback = keyCallback;
        mUrl = CurrentOperatorHolder.current.getRedPacketBase() + "/key/getKey";
    }

    @Override
    public void packData() {
        super.packData();

        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        params.put("account", AccountManager.getAccount());

        mCallback = new AesKeyCallback();
    }

    public class AesKeyCallback extends HttpCallback {
        @Override
        public void onFailure(int i, String s) {
            LogUtil.error("RedPacketGetAesKeyProtocol", "获取红包AES地址失败,msg=" + s);
            callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String resultString = new String(bytes);
            try {
                // 后台返回加密后字符串
                String result = AesHelper.decryptFirstKey(resultString);
                JSONObject resultJson = JSON.parseObject(result);
                // Both values are cached before onSuccess, so a listener that re-executes a
                // request finds a fresh expire time in RedPacketCache.
                String expireTime = resultJson.getString("time");
                String token = resultJson.getString("key");
                RedPacketCache.setExpireTime(expireTime);
                RedPacketCache.setToken(token);
                // The argument is empty; the key itself lives only in RedPacketCache.
                callback.onSuccess("");
            } catch (Exception e) {
                LogUtil.error("RedPacketGetAesKeyProtocol", "获取红包AES地址失败,msg=" + Log.getStackTraceString(e));
                callback.onFailure(NimApplication.getInstance().getString(R.string.parse_data_error));
            }
        }
    }

}
