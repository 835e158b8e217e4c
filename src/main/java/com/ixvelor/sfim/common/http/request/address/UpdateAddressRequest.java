/*
 * Saves changes to an existing address and reports the result as an AddressTextEvent, with any
 * error text in text. packData copies the MyAddressBean fields, including its addressId, into the
 * body from KeyVerifiedRequest and sends it encrypted as data. The callback decrypts the reply.
 * When the raw body carries the key-expired code, it refreshes the key and re-executes once.
 * Otherwise it posts one success or failure event.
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
import com.ixvelor.sfim.address.model.MyAddressBean;
import com.ixvelor.sfim.common.eventbus.address.AddressTextEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;

import de.greenrobot.event.EventBus;

public class UpdateAddressRequest extends KeyVerifiedRequest {
    private final String logTag = getClass().getSimpleName();

    /**
     * Fields are read in packData, so the bean's state at packing time is what is sent.
     */
    private MyAddressBean address;

    public UpdateAddressRequest(MyAddressBean address) {
        this.address = address;

        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mysticthing/updateaddress";
        mCallback = new UpdateAddressCallback();
    }

    @Override
    public void packData() {
        // Creates the empty body; calling it after the puts would discard them.
        super.packData();

        body.put("account", AccountManager.getAccount());
        body.put("name", address.getName());
        body.put("mobile", address.getMobile());
        body.put("address", address.getDetailAddress());
        body.put("area", address.getArea());
        body.put("city", address.getCity());
        body.put("province", address.getProvince());
        body.put("postcode", address.getPostCode());
        // addressId is the only field this request sends beyond those of CreateAddressRequest.
        body.put("addressId", address.getAddressId());

        // All fields must be in body before this single encryption.
        params.put("data", AesHelper.encrypt(body.toJSONString()));
    }


    public class UpdateAddressCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            AddressTextEvent event = new AddressTextEvent();
            try {
                // On an exception the raw text stays in result.
                result = AesHelper.decrypt(result);
            } catch (Exception e) {
                LogUtil.error(logTag, "result=" + result + "exception=" + Log.getStackTraceString(e));
            }
            // Nothing decrypted: read the raw body as a plain JSON error.
            if (TextUtils.isEmpty(result)) {
                try {
                    JSONObject jb = JSON.parseObject(new String(t));
                    String code = jb.getString("code");
                    // 666：刷新密钥后重试一次
                    if (!TextUtils.isEmpty(code) && code.equals("666")) {
                        // Only one refresh: the re-executed request reuses this callback, which
                        // posts the event when its reply arrives.
                        if (retryCount == 0)
                            refreshSecret();
                        else {
                            // The key is rejected again after refreshing.
                            event.text = NimApplication.getInstance().getString(R.string.net_error);
                            event.success = false;
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        event.text = NimApplication.getInstance().getString(R.string.net_error);
                        event.success = false;
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception ex) {
                    LogUtil.error(logTag, "修改我的地址失败,msg=" + Log.getStackTraceString(ex));
                    // Parse problems, or a raw body that parses to null, end here with the
                    // parse-error text.
                    event.text = NimApplication.getInstance().getString(R.string.parse_data_error);
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            } else {
                JSONObject jb = JSON.parseObject(result);
                // A match needs msgCode to read "200" once getString converts it to text.
                if (jb != null && TextUtils.equals(jb.getString("msgCode"), "200")) {
                    event.success = true;
                    EventBus.getDefault().post(event);
                } else {
                    if (jb != null)
                        event.text = jb.getString("msgString");
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Also gets KeyVerifiedRequest's -1 failure when the key refresh fails.
            AddressTextEvent event = new AddressTextEvent();
            event.text = NimApplication.getInstance().getString(R.string.net_error);
            event.success = false;
            EventBus.getDefault().post(event);
            LogUtil.error(logTag, "修改我的地址失败,msg=" + strMsg);
        }
    }
}
