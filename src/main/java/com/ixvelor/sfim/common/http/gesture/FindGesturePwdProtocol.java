/*
 * Checks the user's account password with the server and broadcasts the outcome as a
 * UserPwdVerifyEvent on the default EventBus. The constructor decides the endpoint: the
 * one-argument form uses findGesturePwd, and the two-argument form uses closeGesture/fsPassword.
 * The password is sent as given, with no hashing. Every response, whether it fails or succeeds,
 * posts exactly one event. Its flag is true only for code "200" together with status "1".
 */
package com.ixvelor.sfim.common.http.gesture;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.pattern.UserPwdVerifyEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class FindGesturePwdProtocol extends AppSignedRequest {

    private String userPwd;

    public FindGesturePwdProtocol(String userPwd) {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/findGesturePwd.do";
        this.userPwd = userPwd;
    }

    /**
     * The int argument is not stored; choosing this overload is what picks the second endpoint.
     */
    public FindGesturePwdProtocol(String userPwd, int type) {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/closeGesture/fsPassword.do";
        this.userPwd = userPwd;
    }

    @Override
    public void packData() {
        super.packData();
        // Sent as plain text, unlike the gesture values, which the other requests in this package
        // hash with MD5.
        params.put("userpwd", userPwd);
        mCallback = new FindGesturePwdCallback();
    }

    public class FindGesturePwdCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            UserPwdVerifyEvent event = new UserPwdVerifyEvent();
            event.flag = false;
            // A network failure still posts an event with flag false, so subscribers are not left
            // waiting.
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String responseStr = new String(t);
            UserPwdVerifyEvent event = new UserPwdVerifyEvent();
            try {
                JSONObject json = JSON.parseObject(responseStr);
                if (json != null && (TextUtils.equals(json.getString("code"), "200")
                        && TextUtils.equals(json.getString("status"), "1"))) {
                    event.flag = true;
                } else {
                    event.flag = false;
                }
            } catch (Exception e) {
                Logger2.error(FindGesturePwdProtocol.class, "pattern json parse exception", e);
                event.flag = false;
            } finally {
                // This sits in finally, so the event goes out whether parsing succeeded or threw.
                EventBus.getDefault().post(event);
            }
        }
    }
}
