/*
 * Requests the current account's saved addresses and reports them as an AddressListEvent on the
 * EventBus. The constructor fixes the URL and callback, while key handling, retry and the shared
 * request parameters come from KeyVerifiedRequest. The callback decrypts the reply. When nothing
 * usable comes back, it checks the raw body for the key-expired code and triggers one key refresh
 * and re-execution instead of posting. Otherwise it maps each dataList entry to a MyAddressBean.
 * Failures post an event with success false and an error text in selectedId.
 */
package com.ixvelor.sfim.common.http.request.address;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.address.model.MyAddressBean;
import com.ixvelor.sfim.common.eventbus.address.AddressListEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddressListRequest extends KeyVerifiedRequest {
    /**
     * Tag for every log line of this request and its callback.
     */
    private final String logTag = getClass().getSimpleName();

    public AddressListRequest() {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/mysticthing/list";
        mCallback = new AddressListCallback();
    }

    public class AddressListCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] t) {
            // The raw bytes stay in t so the undecrypted body can be read again if decryption
            // yields nothing.
            String result = new String(t);
            AddressListEvent event = new AddressListEvent();
            try {
                // If decrypt throws, the assignment never happens and result keeps the raw text,
                // which the non-empty branch below then parses as JSON.
                result = AesHelper.decrypt(result);
            } catch (Exception e) {
                LogUtil.error(logTag, "result=" + result + "exception=" + Log.getStackTraceString(e));
            }
            // An empty value here means decryption produced nothing or the body was empty, so the
            // raw body is read as a plain JSON error reply instead.
            if (TextUtils.isEmpty(result)) {
                try {
                    JSONObject jb = JSON.parseObject(new String(t));
                    String code = jb.getString("code");
                    // 666：刷新密钥后重试一次
                    if (!TextUtils.isEmpty(code) && code.equals("666")) {
                        // retryCount is 0 only before the first refresh; refreshSecret raises it
                        // and re-executes this request, which reuses this callback, so the event
                        // is posted when that reply arrives and nothing is posted now.
                        if (retryCount == 0)
                            refreshSecret();
                        else {
                            // A second key-expired reply after the refresh is reported as a
                            // network error instead of refreshing again.
                            event.selectedId = NimApplication.getInstance().getString(R.string.net_error);
                            event.success = false;
                            EventBus.getDefault().post(event);
                            LogUtil.error(logTag, "获取地址列表失败,result=" + result);
                        }
                    } else {
                        event.selectedId = NimApplication.getInstance().getString(R.string.net_error);
                        event.success = false;
                        EventBus.getDefault().post(event);
                        LogUtil.error(logTag, "获取地址列表失败,result=" + result);
                    }
                } catch (Exception ex) {
                    // Reached when the raw body is not JSON or parses to null, since jb is used
                    // without a null check here.
                    LogUtil.error(logTag, "获取地址列表失败,msg=" + Log.getStackTraceString(ex));
                    event.selectedId = NimApplication.getInstance().getString(R.string.parse_data_error);
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            } else {
                JSONObject jb = JSON.parseObject(result);
                // getString turns the value into text, so a numeric 200 and a string "200" both
                // match.
                if (jb != null && TextUtils.equals(jb.getString("msgCode"), "200")) {
                    event.success = true;
                    JSONArray jr = jb.getJSONObject("body").getJSONArray("dataList");
                    List<MyAddressBean> addresses = new ArrayList<>();
                    // A missing dataList still counts as success, but event.addresses is then not
                    // assigned.
                    if (jr != null) {
                        for (int i = 0; i < jr.size(); i++) {
                            JSONObject json = jr.getJSONObject(i);
                            MyAddressBean a = new MyAddressBean();
                            a.setName(json.getString("name"));
                            a.setMobile(json.getString("mobile"));
                            a.setDetailAddress(json.getString("address"));
                            a.setAddressId(json.getString("addressId"));
                            a.setArea(json.getString("area"));
                            a.setCity(json.getString("city"));
                            a.setProvince(json.getString("province"));
                            String defult = json.getString("defult");//是否为默认地址：1是
                            // Any value other than "1", including null or empty, marks the address
                            // as not default.
                            if (!TextUtils.isEmpty(defult) && defult.equals("1")) {
                                a.setDefault(true);
                            } else {
                                a.setDefault(false);
                            }
                            a.setPostCode(json.getString("postcode"));
                            addresses.add(a);
                        }
                        event.addresses = addresses;

                    }
                    // Posted once, after the whole list is built.
                    EventBus.getDefault().post(event);
                } else {
                    // The server's msgString becomes the error text; when jb is null, selectedId
                    // stays unset and only success false is reported.
                    if (jb != null)
                        event.selectedId = jb.getString("msgString");
                    event.success = false;
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Transport failures, and key refresh failures that KeyVerifiedRequest routes through
            // mCallback, post a network-error event.
            AddressListEvent event = new AddressListEvent();
            event.selectedId = NimApplication.getInstance().getString(R.string.net_error);
            event.success = false;
            EventBus.getDefault().post(event);
            LogUtil.error(logTag, "获取地址列表失败,msg=" + strMsg);
        }
    }
}
