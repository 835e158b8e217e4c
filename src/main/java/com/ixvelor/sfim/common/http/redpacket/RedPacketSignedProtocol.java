/*
 * Base class for the red-packet requests. packData puts the app credentials, the account and the
 * cached key expire time into params, and starts extraJson with the current user's details for
 * subclasses to extend and encrypt. execute sends the request only when a key was just fetched or
 * RedPacketCache reports that the key has not expired. Otherwise it fetches a new key through
 * AesKeyProtocol and runs itself again. If the key is still needed after that, it fails through
 * mCallback.
 */
package com.ixvelor.sfim.common.http.redpacket;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.redpacket.model.RedPacketCache;
import com.ixvelor.sfim.xcbean.MeBean;

public class RedPacketSignedProtocol extends BaseHttpRequest {
    /**
     * Recreated on every packData call, so fields from an earlier run do not carry over into a
     * re-executed request.
     */
    public JSONObject extraJson;
    /**
     * This counts key refreshes started on this instance. Subclasses and execute retry only while
     * it is 0, so there is at most one refresh.
     */
    public int retryCount = 0;

    /**
     * Once a refresh succeeds this stays true, so later execute calls on this instance skip the
     * expiry check.
     */
    private boolean keyReady = false;

    public void retryWithKey(){
        retryCount++;

        AesKeyProtocol protocol = new AesKeyProtocol(new RedPacketKeyCallback() {
            @Override
            public void onSuccess(String key) {
                keyReady = true;
                // With keyReady now true, this call goes straight to super.execute and sends the
                // original request.
                execute();
            }

            @Override
            public void onFailure(String e) {
                // A failed key fetch is reported through the request's own callback, so callers
                // see an ordinary failure.
                mCallback.onFailure(-1, "秘钥过期，请求失败");
            }
        });

        protocol.execute();
    }

    @Override
    public void execute() {
        if (keyReady || !RedPacketCache.isExpired()) {
            super.execute();
        } else {
            if (retryCount == 0) {
                retryWithKey();
            } else {
                // When the cache is expired and a refresh was already attempted, the request fails
                // at once instead of fetching a key again.
                mCallback.onFailure(-1, "秘钥过期，请求失败");
            }
        }
    }

    @Override
    public void packData() {
        super.packData();

        extraJson = new JSONObject();

        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        params.put("account", AccountManager.getAccount());
        // The expire time is read from the cache at packing time, so after a refresh the request
        // carries the new value.
        params.put("time", RedPacketCache.getExpireTime());

        MeBean bean = AccountManager.getCurrentUser();
        extraJson.put("forwardUrl", "sfim://closeWebView");
        extraJson.put("userId", bean.userId);
        extraJson.put("userName", bean.name);
        extraJson.put("companyId", bean.currentCompanyId);
        // Only an 11-character mobile number is sent; a null number or one of any other length is
        // sent as "".
        if (bean.mobile != null && bean.mobile.length() == 11) {
            extraJson.put("mobileNo", bean.mobile);
        } else {
            extraJson.put("mobileNo", "");
        }
    }



}
