/*
 * Changes the gesture password. Both the old and the new gesture are sent as MD5 digests, and the
 * outcome is broadcast as a GesturePwdSaveEvent. SetGesturePwdProtocol uses the same event type,
 * so one subscriber receives both kinds of result. The flag is true only for code "200" with
 * status "1". A network failure, any other reply or a parse exception posts false.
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

public class UpdateGesturePwdProtocol extends AppSignedRequest {
    private String oldPwd;
    private String newPwd;

    public UpdateGesturePwdProtocol(String oldPwd, String newPwd) {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/updateGesturePwd.do";
        // Both digests are computed at construction; the plain gestures are never kept.
        this.oldPwd = CryptoUtil.md5(oldPwd);
        this.newPwd = CryptoUtil.md5(newPwd);
    }

    @Override
    public void packData() {
        super.packData();
        // Parameter names differ from the single gesturepwd used when setting or closing the
        // gesture.
        params.put("oldgesturepwd", oldPwd);
        params.put("newgesturepwd", newPwd);
        mCallback = new UpdateGesturePwdCallback();
    }

    public class UpdateGesturePwdCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            GesturePwdSaveEvent event = new GesturePwdSaveEvent();
            event.flag = false;
            // A network failure still posts an event carrying flag false.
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
                Logger2.error(UpdateGesturePwdProtocol.class, "pattern json parse exception", e);
                event.flag = false;
            } finally {
                // This sits in finally, so exactly one event goes out per response, whatever the
                // parse result.
                EventBus.getDefault().post(event);
            }
        }
    }
}
