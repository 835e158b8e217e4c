/*
 * Asks the server for a creation URL for a chat partner or team and reports the reply as a
 * LogoutResultEvent on the default EventBus. The constructor fixes the endpoint and callback.
 * packData encrypts the sender's details with the user key into the "data" parameter, and the
 * callback decrypts the reply and checks msgCode. A plain reply with code 666 on the first attempt
 * calls refreshSecret and posts nothing; other outcomes post an event.
 */
package com.ixvelor.sfim.common.http.secretfile;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.eventbus.account.LogoutResultEvent;
import com.ixvelor.sfim.common.http.request.address.KeyVerifiedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.xcbean.MeBean;

import de.greenrobot.event.EventBus;

public class CreateSecretFileRequest extends KeyVerifiedRequest {
    private String toAccount;
    private SessionTypeEnum sessionType;
    private final String logTag = getClass().getSimpleName();

    public CreateSecretFileRequest(SessionTypeEnum sessionType, String toAccount) {
        this.sessionType = sessionType;
        this.toAccount = toAccount;
        // The service base is read once here, so a later change of the current operator does not
        // affect this instance.
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mysticthing/getcreateurl";
        mCallback = new CreateSecretFileCallback();
    }

    @Override
    public void packData() {
        super.packData();
        MeBean meBean = AccountManager.getCurrentUser();
        this.body.put("fromAccount", meBean.accid);
        this.body.put("toAccount", this.toAccount);
        // "1" for team sessions, "0" otherwise
        if (sessionType == SessionTypeEnum.Team) {
            this.body.put("type", "1");
        } else {
            this.body.put("type", "0");
        }
        String avatarUrl = "";
        if (!TextUtils.isEmpty(meBean.icon)) {
            // Swaps the fixed media prefix of the icon URL for the current image host. Icons
            // without that prefix are sent unchanged, and a missing icon sends an empty string.
            avatarUrl = meBean.icon.replace("http://media.example", CurrentOperatorHolder.current.getImgHost());
        }
        this.body.put("avatarUrl", avatarUrl);
        this.body.put("name", meBean.name);
        // The body is serialized and encrypted last, so any field put into it after this line
        // would not be sent.
        this.params.put("data", AesHelper.encryptWithUserKey(this.body.toJSONString()));
    }

    public class CreateSecretFileCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            LogoutResultEvent loginResultEvent = new LogoutResultEvent();
            loginResultEvent.message = NimApplication.getInstance().getString(R.string.net_error);
            loginResultEvent.success = false;
            EventBus.getDefault().post(loginResultEvent);
            LogUtil.error(logTag, "获取发神秘件地址失败,msg=" + strMsg);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            LogoutResultEvent loginResultEvent = new LogoutResultEvent();
            try {
                // If decryption throws, result keeps the raw reply text, so a non-empty raw reply
                // goes to the else branch and is parsed as JSON directly.
                result = AesHelper.decryptWithUserKey(result);
            } catch (Exception e) {
                LogUtil.error(logTag, "result=" + result + "exception=" + Log.getStackTraceString(e));
            }
            // An empty decryption result is handled by parsing the raw bytes as plain JSON and
            // reading its "code" field.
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
                    LogUtil.error(logTag, "获取发神秘件地址失败,msg=" + Log.getStackTraceString(e));
                    loginResultEvent.message = NimApplication.getInstance().getString(R.string.parse_data_error);
                }
                loginResultEvent.success = false;
            } else {
                JSONObject mResult;
                try {
                    mResult = JSON.parseObject(result);
                } catch (Exception e) {
                    LogUtil.error(logTag, "获取发神秘件地址失败,msg=" + Log.getStackTraceString(e));
                    mResult = null;
                }
                // msgCode "200" is success, and the returned "body" string travels in the event's
                // userName field. Otherwise msgString becomes the message, which stays unset when
                // the JSON could not be parsed.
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
