/*
 * Flips the gesture lock for one micro service. It reads the bean's current lockStatus and sends
 * the opposite value, then reports to a listener through a handler. The bean is only read here, so
 * after onSuccess its lockStatus still holds the old value. Another request built from that same
 * unchanged bean would send the same target value again. Success needs code "200" with status "1".
 * Network errors and parse errors both reach onFailure.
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
import com.ixvelor.sfim.setting.model.MicroServicePatternBean;

import evvirel.commons.util.Logger2;

public class UpdateServiceGestureStatusProtocol extends AppSignedRequest {
    private Handler mainHandler;
    private MicroServicePatternBean serviceBean;
    private ServiceGestureStatusListener listener;

    public UpdateServiceGestureStatusProtocol(MicroServicePatternBean serviceBean, ServiceGestureStatusListener listener) {
        // Listener calls are posted through this handler, never made directly from the response
        // thread.
        mainHandler = DelayedHandlerHelper.getHandler(NimApplication.getInstance());
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/updateServiceGestureStatus.do";
        this.listener = listener;
        this.serviceBean = serviceBean;
    }

    @Override
    public void packData() {
        super.packData();
        // String.valueOf turns the service id into text for the form parameters.
        params.put("micServiceId", String.valueOf(serviceBean.getServiceId()));
        // Toggle rule: "1" becomes "0", and anything else, including "0" or null, becomes "1". The
        // "1".equals form avoids a null dereference.
        params.put("lockStatus", "1".equals(serviceBean.getLockStatus()) ? "0" : "1");
        mCallback = new ServiceGestureStatusCallback();
    }

    public class ServiceGestureStatusCallback extends HttpCallback {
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
            // The base callback's handling runs before the body is parsed.
            super.onSuccessInAsync(t);
            String responseStr = new String(t);
            boolean result = false;
            try {
                JSONObject jsonObject = JSON.parseObject(responseStr);
                // Both fields must match; a reply with code "200" and status "0" still counts as
                // failure.
                if (jsonObject != null && (TextUtils.equals(jsonObject.getString("code"), "200") &&
                        TextUtils.equals(jsonObject.getString("status"), "1"))) {
                    result = true;
                }
            } catch (Exception e) {
                Logger2.error(IsSetGesturePwdProtocol.class, "pattern json parse exception", e);
            }
            // Final copy so the posted Runnable can read the outcome.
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

    public interface ServiceGestureStatusListener {
        void onSuccess();

        void onFailure();
    }
}
