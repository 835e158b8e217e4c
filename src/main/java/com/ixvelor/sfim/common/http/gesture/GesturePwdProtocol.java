/*
 * Sends a gesture password check to the service and reports the outcome on the EventBus as a
 * PatternVerifyEvent. The constructor hashes the raw pattern with CryptoUtil.md5, and packData
 * adds that digest to the signed parameters and installs the callback. The callback posts one
 * event per response. valid is false on network failure, on an unparsable body or on a code other
 * than "200". Otherwise valid is true and status is chosen from the server's "status" string.
 */
package com.ixvelor.sfim.common.http.gesture;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.pattern.PatternVerifyEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.utils.CryptoUtil;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class GesturePwdProtocol extends AppSignedRequest{
    private String gesturePwd;

    public GesturePwdProtocol(String gesturePwd) {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/validateGesturePwd.do";
        // The pattern is hashed once, here; packData sends the stored digest as it is, so packing
        // again does not hash it twice.
        this.gesturePwd = CryptoUtil.md5(gesturePwd);
    }

    @Override
    public void packData() {
        super.packData();

        params.put("gesturepwd", gesturePwd);

        mCallback = new GesturePwdCallback();
    }

    public class GesturePwdCallback extends HttpCallback {

        @Override
        public void onFailure(int i, String s) {
            PatternVerifyEvent evet = new PatternVerifyEvent();
            evet.valid = false;
            EventBus.getDefault().post(evet);
        }

        @Override
        public void onSuccessInAsync(byte[] bytes) {
            String result = new String(bytes);

            PatternVerifyEvent event = new PatternVerifyEvent();
            try {
                JSONObject json = JSON.parseObject(result);
                if (json == null || !TextUtils.equals(json.getString("code"), "200")) {
                    event.valid = false;
                } else {
                    event.valid = true;
                    // The status is mapped in two steps: the server string becomes an internal
                    // number, and that number picks the Status. For example "-1" becomes 1, which
                    // gives PWD_ERROR with the "times" value as message. "-2" becomes 0 (LOCK),
                    // "1" becomes 2 (SUCCESS) and "0" becomes 3 (NO_PWD). Any other string leaves
                    // internalCode at -1, so valid is true but status is never set.
                    int internalCode = -1;
                    String code = json.getString("status");
                    // A missing "status" makes code null, and a switch on a null String throws
                    // NullPointerException, which the catch below turns into valid=false.
                    switch (code) {
                        case "1":
                            internalCode = 2;
                            break;
                        case "-1":
                            internalCode = 1;
                            break;
                        case "-2":
                            internalCode = 0;
                            break;
                        case "0":
                            internalCode = 3;
                            break;
                    }
                    switch (internalCode) {
                        case 1:
                            event.status = PatternVerifyEvent.Status.PWD_ERROR;
                            event.message = json.getString("times");
                            break;
                        case 0:
                            event.status = PatternVerifyEvent.Status.LOCK;
                            break;
                        case 2:
                            event.status = PatternVerifyEvent.Status.SUCCESS;
                            break;
                        case 3:
                            event.status = PatternVerifyEvent.Status.NO_PWD;
                            break;
                    }
                }
            } catch (Exception e) {
                event.valid = false;
                Logger2.error(GesturePwdProtocol.class,
                        "pattern json parse exception", e);
            }
            finally {
                // Because this is in finally, the event is still posted after a parse exception,
                // carrying valid=false.
                EventBus.getDefault().post(event);
            }
        }
    }
}
