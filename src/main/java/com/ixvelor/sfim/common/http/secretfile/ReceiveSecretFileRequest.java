/*
 * Asks the server for a receiving URL for a group and reports the reply as a LoginResultEvent on
 * the default EventBus. The flow matches CreateSecretFileRequest: packData encrypts the sender's
 * account, avatar URL and name with the user key, and the callback decrypts the reply. A plain
 * reply with code 666 on the first attempt calls refreshSecret without posting, and msgCode "200"
 * puts the returned body into userName.
 */
package com.ixvelor.sfim.common.http.secretfile;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.eventbus.account.LoginResultEvent;
import com.ixvelor.sfim.common.http.request.address.KeyVerifiedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.xcbean.MeBean;

import de.greenrobot.event.EventBus;

public class ReceiveSecretFileRequest extends KeyVerifiedRequest {
    public ReceiveSecretFileRequest(String groupId) {
        this.groupId = groupId;
        // The endpoint is fixed from the current operator's service base when the request is
        // built.
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mysticthing/getreceiveurl";
        mCallback = new ReceiveSecretFileCallback();
    }

    private String groupId;
    private final String logTag = getClass().getSimpleName();

    @Override
    public void packData() {
        super.packData();
        MeBean meBean = AccountManager.getCurrentUser();
        body.put("fromAccount", meBean.accid);
        // Same avatar rewrite as the create request: the fixed media prefix is swapped for the
        // current image host, and a missing icon is sent as an empty string.
        String avatarUrl = "";
        if (!TextUtils.isEmpty(meBean.icon)) {
            avatarUrl = meBean.icon.replace("http://media.example", CurrentOperatorHolder.current.getImgHost());
        }
        body.put("avatarUrl", avatarUrl);
        body.put("name", meBean.name);
        // groupid travels as its own plain parameter, outside the encrypted data payload.
        this.params.put("groupid", groupId);
        this.params.put("data", AesHelper.encryptWithUserKey(body.toJSONString()));
    }

    public class ReceiveSecretFileCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Transport failure posts a failure carrying the net_error text.
            LoginResultEvent loginResultEvent = new LoginResultEvent();
            loginResultEvent.message = NimApplication.getInstance().getString(R.string.net_error);
            loginResultEvent.success = false;
            EventBus.getDefault().post(loginResultEvent);
            LogUtil.error(logTag, "获取收神秘件地址失败,msg=" + strMsg);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            // If decryption throws, result is cleared so the empty check below also takes the
            // plain-reply path.
            String result = new String(t);
            LoginResultEvent loginResultEvent = new LoginResultEvent();
            try {
                result = AesHelper.decryptWithUserKey(result);
            } catch (Exception e) {
                LogUtil.error(logTag, "result=" + result + "exception=" + Log.getStackTraceString(e));
                result = null;
            }
            // Both an empty decryption result and a thrown decryption land here, where the raw
            // bytes are parsed as plain JSON for a "code" field.
            if (TextUtils.isEmpty(result)) {
                try {
                    JSONObject resultH = JSON.parseObject(new String(t));
                    String code = resultH.getString("code");
                    // Code 666 on the first attempt refreshes the secret instead of reporting
                    if (!TextUtils.isEmpty(code) && code.equals("666") && retryCount == 0) {
                        refreshSecret();
                        return;
                    }
                    loginResultEvent.message = NimApplication.getInstance().getString(R.string.net_error);
                    loginResultEvent.success = false;
                    EventBus.getDefault().post(loginResultEvent);
                    return;
                } catch (Exception e) {
                    // A raw reply that is not a JSON object ends here and falls through to post a
                    // parse_data_error failure.
                    LogUtil.error(logTag, "获取收神秘件地址失败,msg=" + Log.getStackTraceString(e));
                    loginResultEvent.message = NimApplication.getInstance().getString(R.string.parse_data_error);
                }
                loginResultEvent.success = false;
            } else {
                JSONObject mResult = JSON.parseObject(result);
                // msgCode "200" means success, with the "body" string carried in userName. Any
                // other code posts failure with msgString as the message.
                if (mResult != null && TextUtils.equals(mResult.getString("msgCode"), "200")) {
                    loginResultEvent.success = true;
                    loginResultEvent.userName = mResult.getString("body");
                } else {
                    if (mResult != null)
                        loginResultEvent.message = mResult.getString("msgString");
                    loginResultEvent.success = false;
                }
            }
            EventBus.getDefault().post(loginResultEvent);
        }
    }

}
