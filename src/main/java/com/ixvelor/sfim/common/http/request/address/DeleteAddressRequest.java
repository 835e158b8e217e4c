/*
 * Deletes one address of the current account by its id and reports the result as a NoticeEvent,
 * with any error text in the notice field. packData adds the account and addressId to the body
 * created by KeyVerifiedRequest and sends it encrypted as data. The callback decrypts the reply.
 * On the key-expired code it refreshes the key once and re-executes. Otherwise it posts a single
 * success or failure event.
 */
package com.ixvelor.sfim.common.http.request.address;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.address.NoticeEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;

import de.greenrobot.event.EventBus;

public class DeleteAddressRequest extends KeyVerifiedRequest {
    private final String logTag = getClass().getSimpleName();

    /**
     * Sent as given; this class does not check it.
     */
    private String addressId;

    public DeleteAddressRequest(String addressId) {
        this.addressId = addressId;

        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mysticthing/delete";
        mCallback = new DeleteAddressCallback();
    }

    @Override
    public void packData() {
        // Must come first, since it replaces body with a new empty object.
        super.packData();
        body.put("account", AccountManager.getAccount());
        body.put("addressId", addressId);

        // Encrypting after all the puts puts both fields inside data.
        params.put("data", AesHelper.encrypt(body.toJSONString()));
    }

    public class DeleteAddressCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] t) {
            // t is kept for a second, undecrypted read below.
            String result = new String(t);
            NoticeEvent event = new NoticeEvent();
            try {
                // On an exception, result keeps the raw text and is parsed below as if it were
                // decrypted.
                result = AesHelper.decrypt(result);
            } catch (Exception e) {
                LogUtil.error(logTag, "result=" + result + "exception=" + Log.getStackTraceString(e));
            }
            if (TextUtils.isEmpty(result)) {
                try {
                    // jb is used without a null check, so a body that parses to null throws and
                    // lands in the catch with the parse-error text.
                    JSONObject jb = JSON.parseObject(new String(t));
                    String code = jb.getString("code");
                    // 666：刷新密钥后重试一次
                    if (!TextUtils.isEmpty(code) && code.equals("666")) {
                        // First key-expired reply: refreshSecret bumps retryCount and re-runs
                        // execute, and that run's reply posts the event through this same
                        // callback.
                        if (retryCount == 0)
                            refreshSecret();
                        else {
                            // The key is still rejected after the one refresh.
                            event.notice = NimApplication.getInstance().getString(R.string.net_error);
                            event.success = false;
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        event.notice = NimApplication.getInstance().getString(R.string.net_error);
                        event.success = false;
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception ex) {
                    LogUtil.error(logTag, "删除地址失败,msg=" + Log.getStackTraceString(ex));
                    event.notice = NimApplication.getInstance().getString(R.string.parse_data_error);
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            } else {
                JSONObject jb = JSON.parseObject(result);
                if (jb != null && TextUtils.equals(jb.getString("msgCode"), "200")) {
                    // Success posts with notice left unset.
                    event.success = true;
                    EventBus.getDefault().post(event);
                } else {
                    if (jb != null)
                        event.notice = jb.getString("msgString");
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Also called with -1 by KeyVerifiedRequest when the key cannot be refreshed.
            NoticeEvent event = new NoticeEvent();
            event.notice = NimApplication.getInstance().getString(R.string.net_error);
            event.success = false;
            EventBus.getDefault().post(event);
            LogUtil.error(logTag, "删除我的地址失败,msg=" + strMsg);
        }
    }
}
