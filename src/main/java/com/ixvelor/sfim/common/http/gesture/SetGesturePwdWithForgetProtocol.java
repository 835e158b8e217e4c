/*
 * Resets a forgotten gesture password. One request carries the account password as plain text and
 * the new gesture as an MD5 digest. The outcome is broadcast as a ForgetGesturePwdEvent on the
 * default EventBus. Success requires code "200" together with status "1". Every other outcome,
 * including a network error or a parse exception, posts flag false.
 */
package com.ixvelor.sfim.common.http.gesture;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.pattern.ForgetGesturePwdEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.utils.CryptoUtil;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class SetGesturePwdWithForgetProtocol extends AppSignedRequest {
    private String userPwd;
    private String gesturePwd;

    public SetGesturePwdWithForgetProtocol(String userPwd, String gesturePwd) {
        // Kept exactly as given, while the gesture on the next line is hashed, matching how
        // FindGesturePwdProtocol sends userpwd.
        this.userPwd = userPwd;
        this.gesturePwd = CryptoUtil.md5(gesturePwd);
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/setGesturePwdWithForget.do";
    }

    @Override
    public void packData() {
        // The parent fills its parameters first; the two passwords are then added beside them.
        super.packData();
        params.put("gesturepwd", gesturePwd);
        params.put("userpwd", userPwd);
        mCallback = new SetGesturePwdWithForgetCallback();
    }

    class SetGesturePwdWithForgetCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            ForgetGesturePwdEvent event = new ForgetGesturePwdEvent();
            event.flag = false;
            // A network failure posts flag false, so the screen waiting on this event always hears
            // back.
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String responseStr = new String(t);
            ForgetGesturePwdEvent event = new ForgetGesturePwdEvent();
            try {
                JSONObject json = JSON.parseObject(responseStr);
                if (json != null && (TextUtils.equals(json.getString("code"), "200")
                        && TextUtils.equals(json.getString("status"), "1"))) {
                    event.flag = true;
                } else {
                    event.flag = false;
                }
            } catch (Exception e) {
                Logger2.error(SetGesturePwdWithForgetProtocol.class, "pattern json parse exception", e);
                event.flag = false;
            } finally {
                // This sits in finally, so one event goes out per response, even when parsing
                // throws.
                EventBus.getDefault().post(event);
            }
        }
    }
}
