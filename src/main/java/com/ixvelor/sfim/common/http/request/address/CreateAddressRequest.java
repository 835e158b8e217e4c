/*
 * Saves a new address for the current account and reports the outcome as a SearchResultEvent.
 * packData builds the JSON body from the MyAddressBean given to the constructor, encrypts it with
 * AesHelper and sends it as the data parameter, next to KeyVerifiedRequest's shared parameters.
 * The callback decrypts the reply and handles the key-expired code with one key refresh and
 * re-execution. Otherwise it posts success or failure, with an error text in keyword.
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
import com.ixvelor.sfim.common.eventbus.address.SearchResultEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;

import de.greenrobot.event.EventBus;

public class CreateAddressRequest extends KeyVerifiedRequest {
    private final String logTag = getClass().getSimpleName();

    /**
     * Read when packData runs, so the bean's state at packing time is what gets sent.
     */
    private MyAddressBean address;

    public CreateAddressRequest(MyAddressBean address) {
        this.address = address;

        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mysticthing/save";
        mCallback = new CreateAddressCallback();
    }

    @Override
    public void packData() {

        // super.packData must run first: it creates a fresh body and the shared params that the
        // lines below fill.
        super.packData();
        body.put("account", AccountManager.getAccount());
        body.put("name", address.getName());
        body.put("mobile", address.getMobile());
        body.put("address", address.getDetailAddress());
        body.put("area", address.getArea());
        body.put("city", address.getCity());
        body.put("province", address.getProvince());
        body.put("postcode", address.getPostCode());

        // The whole body travels encrypted in a single data parameter, so every field must be
        // added before this line.
        params.put("data", AesHelper.encrypt(body.toJSONString()));
    }

    public class CreateAddressCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] t) {
            // t is kept so the raw body can be parsed again if decryption leaves nothing.
            String result = new String(t);
            SearchResultEvent event = new SearchResultEvent();
            try {
                // A throwing decrypt leaves result as the raw text, which then goes to the JSON
                // branch below.
                result = AesHelper.decrypt(result);
            } catch (Exception e) {
                LogUtil.error(logTag, "result=" + result + "exception=" + Log.getStackTraceString(e));
            }
            if (TextUtils.isEmpty(result)) {
                try {
                    JSONObject jb = JSON.parseObject(new String(t));
                    // 666：刷新密钥后重试一次
                    if (jb != null && TextUtils.equals(jb.getString("code"), "666")) {

                        // Only the first key-expired reply refreshes; the re-executed request
                        // reuses this callback and posts the event then.
                        if (retryCount == 0)
                            refreshSecret();
                        else {
                            // A repeated key-expired reply is reported as a network error.
                            event.keyword = NimApplication.getInstance().getString(R.string.net_error);
                            event.success = false;
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        event.keyword = NimApplication.getInstance().getString(R.string.net_error);
                        event.success = false;
                        EventBus.getDefault().post(event);
                    }
                } catch (Exception ex) {
                    LogUtil.error(logTag, "新建地址失败,msg=" + Log.getStackTraceString(ex));
                    // Exceptions while reading the raw body, such as non-JSON text, get the
                    // parse-error text.
                    event.keyword = NimApplication.getInstance().getString(R.string.parse_data_error);
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            } else {
                JSONObject jb = JSON.parseObject(result);
                // Success carries no payload; listeners only learn that the save went through.
                if (jb != null && TextUtils.equals(jb.getString("msgCode"), "200")) {
                    event.success = true;
                    EventBus.getDefault().post(event);
                } else {
                    // keyword holds the server's msgString as the failure text; it stays unset
                    // when jb is null.
                    if (jb != null)
                        event.keyword = jb.getString("msgString");
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Also receives the key refresh failures that KeyVerifiedRequest reports through
            // mCallback with code -1.
            SearchResultEvent event = new SearchResultEvent();
            event.keyword = NimApplication.getInstance().getString(R.string.net_error);
            event.success = false;
            EventBus.getDefault().post(event);
            LogUtil.error(logTag, "新建我的地址失败,msg=" + strMsg);
        }
    }
}
