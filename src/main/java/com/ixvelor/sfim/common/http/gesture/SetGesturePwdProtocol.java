/*
 * Saves a new gesture password by sending its MD5 digest, then broadcasts a GesturePwdSaveEvent on
 * the default EventBus. UpdateGesturePwdProtocol posts the same event type, so subscribers cannot
 * tell from the event which request produced it. The flag is true only when the reply has code
 * "200" and status "1". Network failure, a non-matching reply and a parse error all post false.
 */
package com.ixvelor.sfim.common.http.gesture;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.pattern.GesturePwdSaveEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.utils.CryptoUtil;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class SetGesturePwdProtocol extends AppSignedRequest {
    private String gesturePwd;

    public SetGesturePwdProtocol(String gesturePwd) {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/setGesturePwd.do";
        // Hashed in the constructor, so params only ever hold the digest.
        this.gesturePwd = CryptoUtil.md5(gesturePwd);
    }

    @Override
    public void packData() {
        super.packData();
        params.put("gesturepwd", gesturePwd);
        mCallback = new SetGesturePwdCallback();
    }

    public class SetGesturePwdCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            GesturePwdSaveEvent event = new GesturePwdSaveEvent();
            event.flag = false;
            // A network failure still posts an event, so subscribers always get an answer.
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String responseStr = new String(t);
            GesturePwdSaveEvent event = new GesturePwdSaveEvent();
            try {
                JSONObject json = JSON.parseObject(responseStr);
                if (json != null && (TextUtils.equals(json.getString("code"), "200")
                        && TextUtils.equals(json.getString("status"), "1"))) {
                    event.flag = true;
                } else {
                    event.flag = false;
                }
            } catch (Exception e) {
                Logger2.error(SetGesturePwdProtocol.class, "pattern json parse exception", e);
                event.flag = false;
            } finally {
                // This sits in finally, so exactly one event goes out per response, whatever
                // happened during parsing.
                EventBus.getDefault().post(event);
            }
        }
    }
}
