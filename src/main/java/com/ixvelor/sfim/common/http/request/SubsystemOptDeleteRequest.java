/*
 * Asks the server to delete the given option entries for the current account and posts a NameEvent
 * with the outcome. packData wraps the account and the options into one jsonParams string, e.g.
 * {"account":...,"listOpt":[...]}. Only a reply whose msgCode is "200" sets success true, and a
 * caught parse exception sets it false.
 */
package com.ixvelor.sfim.common.http.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.NameEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;

import evvirel.commons.util.Logger2;

/**
 * 删除用户已有应用
 */
public class SubsystemOptDeleteRequest extends AppSignedRequest {

    /**
     * Kept by reference until packData serializes it, so any change the caller makes to the array
     * before execution is sent.
     */
    private JSONArray options = null;

    public SubsystemOptDeleteRequest(JSONArray options) {
        this.options = options;

        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/deleteSubsystemUserOptIds";
        mCallback = new OptDeleteCallback();
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject json = new JSONObject();
        // The account is read when packData runs, not when the request is constructed.
        json.put("account", AccountManager.getAccount());
        json.put("listOpt", options);
        params.put("jsonParams", json.toJSONString());
    }

    public class OptDeleteCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            NameEvent event = new NameEvent();
            // On network failure, the error message travels in the name field.
            event.name = strMsg;
            event.success=false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            NameEvent event = new NameEvent();
            try {
                String result = new String(t);
                JSONObject json = JSON.parseObject(result);
                if (json != null) {
                    String msgCode = json.getString("msgCode");
                    // TextUtils.equals accepts a missing (null) msgCode, which simply does not
                    // match.
                    if (TextUtils.equals(msgCode, "200")) {
                        event.success = true;

                    }
                }
            } catch (Exception e) {
                Logger2.error(SubsystemOptDeleteRequest.class, "Exception", e);
                event.success=false;

            }finally {
                // One event per response, even when parsing throws.
                EventBus.getDefault().post(event);
            }


        }
    }

}
