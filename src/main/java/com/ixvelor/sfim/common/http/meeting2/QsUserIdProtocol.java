/*
 * Fetches a user id for the signed-in account from the net-meeting service and delivers it in a
 * QsUserIdEvent. The account goes into the URL path in the constructor, so packData adds no body
 * and only sets the request options and the callback. Each response posts one event, and userId is
 * filled only on success.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.QsUserIdEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

public class QsUserIdProtocol extends BaseHttpRequest {
    public QsUserIdProtocol() {
        // This uses getNetMeetingBase rather than the getNewBamsBase used by the other meeting
        // requests. The account is read when the object is built.
        mUrl = CurrentOperatorHolder.current.getNetMeetingBase() +
                "/memberrest/getQSUserid/" + AccountManager.getAccount();
    }

    @Override
    public void packData() {
        mMethod = 1;
        mContentType = 1;
        mCallback = new QsUserIdCallback();
    }

    public class QsUserIdCallback extends HttpCallback {

        @Override
        public void onFailure(int t, String strMsg) {
            QsUserIdEvent event = new QsUserIdEvent();
            event.success = false;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String s = new String(t);
            QsUserIdEvent event = new QsUserIdEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(s);
                if (jsonObject != null &&
                        TextUtils.equals(jsonObject.getString("result"), "Y")) {
                    event.success = true;
                    // A "Y" result without a data object makes getJSONObject return null, so the
                    // chained getString throws and the catch turns it into a failure event.
                    event.userId = jsonObject.getJSONObject("data").getString("userId");
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(QsUserIdProtocol.class, "Exception.", e);
                event.success = false;
            } finally {
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
