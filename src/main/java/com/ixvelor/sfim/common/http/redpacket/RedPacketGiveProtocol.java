/*
 * Requests the data for sending a red packet in a one-to-one or team session, and hands the
 * reply's body to a RedPacketKeyCallback. It extends RedPacketSignedProtocol. packData adds the
 * send type, the method and a sendRPRule object to extraJson, then sends everything encrypted with
 * the user key as "data". The callback decrypts the reply. If the result is empty, the raw body is
 * checked for code "666"; on the first attempt that triggers one key refresh and a re-execution.
 * Otherwise the decrypted JSON's msgCode decides between onSuccess and onFailure.
 */
package com.ixvelor.sfim.common.http.redpacket;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.xcbean.MeBean;

public class RedPacketGiveProtocol extends  RedPacketSignedProtocol{
    private SessionTypeEnum sessionType;
    private String receiverId;

    private RedPacketKeyCallback callback;

    public RedPacketGiveProtocol(SessionTypeEnum sessionType, String receiverId, RedPacketKeyCallback callback) {
        this.sessionType = sessionType;
        this.receiverId = receiverId;
        this.callback = callback;
        mUrl = CurrentOperatorHolder.current.getRedPacketBase() + "/appRedpacket/splicingUrl";
        // The callback is set here rather than in packData because RedPacketSignedProtocol.execute
        // and retryWithKey call mCallback.onFailure directly, so it must exist before execute
        // runs.
        mCallback = new RedPacketGiveCallback();
    }


    @Override
    public void packData() {
        super.packData();

        // Session types other than P2P and Team add no sendType at all.
        if (sessionType == SessionTypeEnum.P2P) {
            extraJson.put("sendType", "PERSONAL");
        } else if (sessionType == SessionTypeEnum.Team) {
            extraJson.put("sendType", "GROUP");
        }
        extraJson.put("method", "1");

        MeBean bean = AccountManager.getCurrentUser();
        JSONObject sendRPRule = new JSONObject();
        sendRPRule.put("receiverId", receiverId);
        sendRPRule.put("userAccid", bean.accid);
        sendRPRule.put("companyId", bean.currentCompanyId);
        extraJson.put("sendRPRule", sendRPRule);
        // This must come after every extraJson field is added, because the encrypted string is a
        // snapshot of extraJson at this point.
        params.put("data", AesHelper.encryptWithUserKey(extraJson.toJSONString()));
    }

    public class RedPacketGiveCallback extends HttpCallback {
        @Override
        public void onFailure(int i, String s) {
            LogUtil.error("RedPacketGiveProtocol", "获取发红包地址失败,msg=" + s);
            callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String resultString = new String(bytes);
            try {
                // If decryption throws, resultString keeps the raw response text and goes to the
                // msgCode branch below; only an empty result takes the raw-code branch.
                resultString = AesHelper.decryptWithUserKey(resultString);
            } catch (Exception e) {
                LogUtil.error("RedPacketGiveProtocol", "result=" + resultString + "exception=" + Log.getStackTraceString(e));
            }
            if(TextUtils.isEmpty(resultString)) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));
                    String code = json.getString("code");
                    // retryCount is 0 only before the first key refresh, so the request is retried
                    // at most once. The return leaves the outcome to the re-executed request,
                    // which reports through this same callback.
                    if (!TextUtils.isEmpty(code) && code.equals("666") && retryCount == 0) {
                        retryWithKey();
                        return;
                    }
                    callback.onFailure(NimApplication.getInstance().getString(R.string.net_error));
                } catch (Exception e) {
                    LogUtil.error("RedPacketGiveProtocol", "获取发红包地址失败,msg=" + Log.getStackTraceString(e));
                    callback.onFailure(NimApplication.getInstance().getString(R.string.parse_data_error));
                }
            }else {
                try {
                    JSONObject json = JSON.parseObject(resultString);
                    String msgCode = json.getString("msgCode");
                    // A missing or non-"200" msgCode fails with the server's msgString as the
                    // message, which may itself be null.
                    if (TextUtils.isEmpty(msgCode) || !msgCode.equals("200")) {
                        callback.onFailure(json.getString("msgString"));
                    } else {
                        // A missing body leaves dataBody null, so the next line throws; that is
                        // reported as a parse error.
                        JSONObject dataBody = json.getJSONObject("body");
                        callback.onSuccess(dataBody.toJSONString());
                    }
                } catch (Exception e) {
                    LogUtil.error("RedPacketGiveProtocol", "获取发红包地址失败,msg=" + Log.getStackTraceString(e));
                    callback.onFailure(NimApplication.getInstance().getString(R.string.parse_data_error));
                }
            }

        }
    }
}
