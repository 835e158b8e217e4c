/*
 * Saves whether the current account receives notifications from one category, and posts the
 * outcome as an ErrorEvent. The callback is set in the constructor. packData sends the account,
 * the category's typeId and a flag derived from the bean. handleResponse accepts only an integer
 * status of 0, and posts exactly one event per response.
 */
package com.ixvelor.sfim.common.http.notification;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.notify.ErrorEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class SaveMsgKeyProtocol extends AppSignedRequest {
    private NotificationClassifyBean classifyBean;

    public SaveMsgKeyProtocol(NotificationClassifyBean classifyBean) {
        this.classifyBean = classifyBean;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/savemsgkey";
        // Assigned at construction, so the callback already exists when the request is packed.
        mCallback = new SaveMsgKeyCallback();
    }

    public class SaveMsgKeyCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            ErrorEvent event = new ErrorEvent();
            event.success = false;
            // A network failure carries the message from the network layer; other failures leave
            // message unset.
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            String responseStr = new String(t);
            handleResponse(responseStr);
        }
    }

    private void handleResponse(String responseStr) {
        ErrorEvent event = new ErrorEvent();

        try {
            if (!TextUtils.isEmpty(responseStr)) {
                JSONObject jsonObject = JSON.parseObject(responseStr);
                // A missing "status" reads as 0 through getIntValue, so such a reply counts as
                // success.
                if (jsonObject == null || jsonObject.getIntValue("status") != 0) {
                    event.success = false;
                } else {
                    event.success = true;
                }
            } else {
                event.success = false;
            }
        } catch (Exception e) {
            event.success = false;
            Logger2.error(SaveMsgKeyProtocol.class, "Exception.", e);
        }

        // Posted after the try, so empty bodies, bad statuses and exceptions all still produce one
        // event.
        EventBus.getDefault().post(event);
    }

    @Override
    public void packData() {
        super.packData();
        params.put("account", AccountManager.getAccount());
        params.put("typeId", classifyBean.getTypeId());
        // The flag is inverted: isReceiveNotice true sends 0, and false sends 1. The value goes in
        // as an int, not a string.
        params.put("flag", classifyBean.isReceiveNotice() ? 0 : 1);
    }
}
