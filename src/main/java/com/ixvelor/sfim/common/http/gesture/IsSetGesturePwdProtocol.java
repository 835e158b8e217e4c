/*
 * Asks the server whether a gesture password is set, and fetches the lock entries for each micro
 * service. The result goes to a listener through the handler. Success depends only on code "200".
 * The "status" string is passed through unread, and the "obj" field is turned into a
 * MicroServicePatternBean list with Gson. Parsing runs inside onSuccessInAsync, and only the final
 * outcome is posted. Any exception, including a Gson mapping error, becomes onFailure.
 */
package com.ixvelor.sfim.common.http.gesture;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.GsonUtils;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.setting.model.MicroServicePatternBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

public class IsSetGesturePwdProtocol extends AppSignedRequest {
    private Handler mainHandler;
    private IsSetGesturePwdListener listener;

    public IsSetGesturePwdProtocol(IsSetGesturePwdListener listener) {
        // Both callback paths post through this handler, so listener methods run on the handler's
        // thread.
        mainHandler = DelayedHandlerHelper.getHandler(NimApplication.getInstance());
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/gp/issetGesturePwd.do";
        this.listener = listener;
    }

    @Override
    public void packData() {
        super.packData();
        // No parameters are added beyond those the parent puts in params.
        mCallback = new IsSetGestureCallback();
    }

    public class IsSetGestureCallback extends HttpCallback {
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
            // The base callback's own handling runs before this class parses the body.
            super.onSuccessInAsync(t);
            String responseStr = new String(t);
            // These defaults are never delivered: if parsing fails, the listener receives
            // onFailure instead of these values.
            String status = "";
            List<MicroServicePatternBean> services = new ArrayList<MicroServicePatternBean>();
            boolean result = false;
            try {
                JSONObject jsonObject = JSON.parseObject(responseStr);
                // Unlike the other gesture requests, status is not checked here; it is handed to
                // the listener as it came.
                if (jsonObject != null && (TextUtils.equals(jsonObject.getString("code"), "200"))) {
                    status = jsonObject.getString("status");
                    String obj = jsonObject.getString("obj");
                    Gson gson = GsonUtils.createGson();
                    Type listType = new TypeToken<List<MicroServicePatternBean>>() {
                    }.getType();
                    // When "obj" is absent, getString returns null and Gson returns null, so
                    // onSuccess can receive a null list.
                    services = gson.fromJson(obj, listType);
                    // Set only after deserialization finished, so an exception thrown by Gson
                    // leaves result false.
                    result = true;
                }
            } catch (Exception e) {
                Logger2.error(IsSetGesturePwdProtocol.class, "pattern json parse exception", e);
            }
            // Final copies let the posted Runnable read the parsed values.
            final boolean isSuccess = result;
            final String statusText = status;
            final List<MicroServicePatternBean> patterns = services;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        listener.onSuccess(statusText, patterns);
                    } else {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    public interface IsSetGesturePwdListener {
        void onSuccess(String status, List<MicroServicePatternBean> microServicePatterns);

        void onFailure();
    }
}
