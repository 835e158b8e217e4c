/*
 * Marks one address as the account's default and reports the result as an AddressSelectEvent.
 * packData adds the account and addressId to the body from KeyVerifiedRequest and sends it
 * encrypted as data. The callback decrypts the reply and, on the key-expired code, refreshes the
 * key and re-executes once. Otherwise it posts one event, and on failure the error text goes in
 * addressId.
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
import com.ixvelor.sfim.common.eventbus.address.AddressSelectEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;

import de.greenrobot.event.EventBus;

public class SetDefaultAddressRequest extends KeyVerifiedRequest {
    private final String logTag = getClass().getSimpleName();

    /**
     * Sent as given; the event does not echo it back on success.
     */
    private String addressId;

    public SetDefaultAddressRequest(String addressId) {
        this.addressId = addressId;

        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mysticthing/setdefaultaddress";
        mCallback = new SetDefaultAddressCallback();
    }

    @Override
    public void packData() {
        // Runs first because it creates the body object used below.
        super.packData();
        body.put("account", AccountManager.getAccount());
        body.put("addressId", addressId);

        // The body is encrypted only after both fields are in it.
        params.put("data", AesHelper.encrypt(body.toJSONString()));
    }

    public class SetDefaultAddressCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            AddressSelectEvent event = new AddressSelectEvent();
            try {
                // If decrypt throws, result keeps the raw text and the JSON branch below parses
                // it.
                result = AesHelper.decrypt(result);
            } catch (Exception e) {
                LogUtil.error(logTag, "result=" + result + "exception=" + Log.getStackTraceString(e));
            }
            // Empty after decryption: fall back to the raw body to look for the key-expired code.
            if (TextUtils.isEmpty(result)) {
                try {
                    JSONObject jb = JSON.parseObject(new String(t));
                    String code = jb.getString("code");
                    // 666：刷新密钥后重试一次
                    if (!TextUtils.isEmpty(code) && code.equals("666")) {
                        // retryCount 0 means no refresh yet; the refresh re-executes this request
                        // and the new reply posts the event, so none is posted now.
                        if (retryCount == 0)
                            refreshSecret();
                        else {
                            // addressId carries the error text here, not an id.
                            event.addressId = NimApplication.getInstance().getString(R.string.net_error);
                            event.success = false;
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        event.addressId = NimApplication.getInstance().getString(R.string.net_error);
                        event.success = false;
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception ex) {
                    LogUtil.error(logTag, "设置默认地址失败,msg=" + Log.getStackTraceString(ex));
                    // Unreadable raw bodies, including ones that parse to null, get the
                    // parse-error text.
                    event.addressId = NimApplication.getInstance().getString(R.string.parse_data_error);
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            } else {
                JSONObject jb = JSON.parseObject(result);
                if (jb != null && TextUtils.equals(jb.getString("msgCode"), "200")) {
                    // On success addressId stays unset.
                    event.success = true;
                    EventBus.getDefault().post(event);
                } else {
                    if (jb != null)
                        event.addressId = jb.getString("msgString");
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            AddressSelectEvent event = new AddressSelectEvent();
            // Also reached with -1 when KeyVerifiedRequest cannot refresh the key.
            event.addressId = NimApplication.getInstance().getString(R.string.net_error);
            event.success = false;
            EventBus.getDefault().post(event);
            LogUtil.error(logTag, "设置默认地址失败,msg=" + strMsg);
        }
    }
}
