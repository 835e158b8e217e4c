/*
 * Base for requests that need a current key. execute sends only when the key was refreshed by this
 * request or RedPacketCache reports it unexpired. Otherwise it fetches a new key once through
 * AesKeyProtocol and sends on success. packData resets body and adds the shared parameters, and
 * subclasses fill body after calling it.
 */
package com.ixvelor.sfim.common.http.request.address;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.http.redpacket.AesKeyProtocol;
import com.ixvelor.sfim.common.http.redpacket.RedPacketKeyCallback;
import com.ixvelor.sfim.redpacket.model.RedPacketCache;

public class KeyVerifiedRequest extends BaseHttpRequest {


    /**
     * Counts refreshes: at 0 one refresh is still allowed, and after that an expired key or a
     * key-expired reply fails the request.
     */
    public int retryCount = 0;

    /**
     * Set after a successful refresh so the re-execution skips the expiry check.
     */
    private boolean keyVerified = false;

    //刷新密钥
    public void refreshSecret() {
        retryCount++;
        AesKeyProtocol protocol = new AesKeyProtocol(new RedPacketKeyCallback() {

            @Override
            public void onSuccess(String secret) {

                keyVerified = true;

                KeyVerifiedRequest.this.execute();
            }

            @Override
            public void onFailure(String keyword) {
                // A refresh failure is reported through the subclass's callback with code -1.
                mCallback.onFailure(-1, "秘钥过期，请求失败");
            }
        });
        protocol.execute();
    }

    @Override
    public void execute() {

        //如果密钥验证过了或未过期
        if (keyVerified || RedPacketCache.isExpired() == false) {
            super.execute();
        } else {
            if (retryCount == 0) {
                refreshSecret();
            } else {
                mCallback.onFailure(-1, "秘钥过期，请求失败");
            }
        }
    }


    //请求体
    public JSONObject body;

    @Override
    public void packData() {

        super.packData();

        body = new JSONObject();
        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        params.put("account", AccountManager.getAccount());
        // The key's expiry time is sent with every request.
        params.put("time", RedPacketCache.getExpireTime());
    }

}
