/*
 * Grabs or opens the red packet with the given batch number, and passes the reply's body to a
 * RedPacketKeyCallback. It extends RedPacketSignedProtocol. packData adds the batch number and the
 * method to extraJson and sends the whole object encrypted with the user key as "data". The reply
 * is handled the same way as in RedPacketGiveProtocol. An empty decrypted result with raw code
 * "666" on the first attempt refreshes the key and re-executes. Any other empty result is a
 * network error, and a decrypted reply succeeds only with msgCode "200".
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

public class RedPacketGrabProtocol extends RedPacketSignedProtocol {
    private RedPacketKeyCallback callback;
    private String batchNo;

    public RedPacketGrabProtocol(String batchNo, RedPacketKeyCallback callback) {
        this.callback = callback;
        this.batchNo = batchNo;
        mUrl = CurrentOperatorHolder.current.getRedPacketBase() + "/appRedpacket/grabOrOpenRedPacket";
        // This is assigned in the constructor so that RedPacketSignedProtocol can report a key
        // failure through it even before packData runs.
        mCallback = new RedPacketGrabCallback();
    }

    @Override
    public void packData() {
        super.packData();
        extraJson.put("reBatchNo", batchNo);
        extraJson.put("method", "1");
        // Encryption happens last, so it covers the base fields and both fields added above.
        params.put("data", AesHelper.encryptWithUserKey(extraJson.toJSONString()));
    }

    public class RedPacketGrabCallback extends HttpCallback {
        @Override
        public void onFailure(int i, String s) {
            LogUtil.error("RedPacketGradProtocol", "获取抢红包地址失败,msg=" + s);
            callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String resultString = new String(bytes);
            try {
                // If this throws, resultString still holds the raw text, which is then parsed in
                // the msgCode branch rather than checked for "666".
                resultString = AesHelper.decryptWithUserKey(resultString);
            } catch (Exception e) {
                LogUtil.error("RedPacketGradProtocol", "result=" + resultString + "exception=" + Log.getStackTraceString(e));
            }
            if(TextUtils.isEmpty(resultString)) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));
                    String code = json.getString("code");
                    // Only the first attempt may refresh the key; after retryWithKey raises
                    // retryCount, another "666" falls through to a network-error failure.
                    if (!TextUtils.isEmpty(code) && code.equals("666") && retryCount == 0) {
                        retryWithKey();
                        return;
                    }
                    callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
                } catch (Exception e) {
                    LogUtil.error("RedPacketGradProtocol", "获取抢红包地址失败,msg=" + Log.getStackTraceString(e));
                    callback.onFailure(NimApplication.getInstance().getString(R.string.parse_data_error));
                }
            }else {
                try {
                    JSONObject json = JSON.parseObject(resultString);

                    String msgCode = json.getString("msgCode");
                    // Success requires msgCode to be exactly "200", and the failure message comes
                    // from msgString.
                    if (TextUtils.isEmpty(msgCode) || !msgCode.equals("200")) {
                        callback.onFailure(json.getString("msgString"));
                    } else {
                        JSONObject dataBody = json.getJSONObject("body");
                        callback.onSuccess(dataBody.toJSONString());
                    }
                } catch (Exception e) {
                    LogUtil.error("RedPacketGradProtocol", "获取抢红包地址失败,msg=" + Log.getStackTraceString(e));
                    callback.onFailure(NimApplication.getInstance().getString(R.string.parse_data_error));
                }
            }

        }
    }
}
