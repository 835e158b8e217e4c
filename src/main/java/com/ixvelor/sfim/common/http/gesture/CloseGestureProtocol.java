/*
 * Turns off the gesture lock by sending an MD5 digest of the entered gesture, and reports the
 * result to a listener through a handler. The constructor hashes the gesture and builds the URL
 * from the current operator's service base. packData then adds the digest to whatever the parent
 * request puts in params, and installs the callback. A network failure, or any reply other than
 * code "200" with status "1", ends in onFailure. Each path of the callback posts exactly one
 * listener call.
 */
package com.ixvelor.sfim.common.http.gesture;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.utils.CryptoUtil;

import evvirel.commons.util.Logger2;

public class CloseGestureProtocol extends AppSignedRequest {
    private Handler mainHandler;
    private String encryptedPwd;
    private CloseGestureListener listener;

    public CloseGestureProtocol(String gesturePassword, CloseGestureListener listener) {
        // Both callback paths post through this handler, so the listener does not run inside the
        // thread that delivers the response.
        mainHandler = DelayedHandlerHelper.getHandler(NimApplication.getInstance());
        // The digest is taken once, at construction; the plain gesture is never stored in the
        // object.
        encryptedPwd = CryptoUtil.md5(gesturePassword);
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/closeGesture.do";
        this.listener = listener;
    }

    @Override
    public void packData() {
        // The parent fills its parameters first; gesturepwd is added beside them.
        super.packData();
        params.put("gesturepwd", encryptedPwd);
        // The callback exists only after packData has run.
        mCallback = new CloseGestureCallback();
    }

    class CloseGestureCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, final String strMsg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure();
                }
            });
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String responseStr = new String(t);
            boolean result = false;
            try {
                JSONObject jsonObject = JSON.parseObject(responseStr);
                // Both fields must match. For example, code "200" with status "0" counts as
                // failure, and a missing field reads as null, which TextUtils.equals never
                // matches.
                if (jsonObject != null && (TextUtils.equals(jsonObject.getString("code"), "200") &&
                        TextUtils.equals(jsonObject.getString("status"), "1"))) {
                    result = true;
                }
            } catch (Exception e) {
                // A parse error leaves result false, so the listener gets onFailure.
                Logger2.error(CloseGestureProtocol.class, "pattern json parse exception", e);
            }
            // Copied into a final local so the posted Runnable can read it.
            final boolean isSuccess = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    public interface CloseGestureListener {
        void onSuccess();

        void onFailure();
    }
}
