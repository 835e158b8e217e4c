/*
 * Submits the user's edited list of added apps for the current account, using the same jsonParams
 * shape as the delete request. The three-argument constructor sets whether a StatusEvent is posted
 * and whether a follow-up ServiceUserRequest re-syncs the list. The (options, code) constructor
 * leaves postEvent true and refreshAfter false, and tags the event with the caller's code. Both
 * callback paths set code, post when postEvent is true and refresh when refreshAfter is true.
 */
package com.ixvelor.sfim.common.http.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.eventbus.StatusEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;

import evvirel.commons.util.Logger2;

/**
 * 提交修改好之后的应用的增加列表
 */
public class SubsystemOptInsertRequest extends AppSignedRequest {

    private JSONArray options = null;
    private boolean refreshAfter = false;
    private boolean postEvent = true;
    /**
     * Copied into every event so a caller can match the result to its submission. It stays 0 with
     * the three-argument constructor.
     */
    private int code;

    public SubsystemOptInsertRequest(boolean refreshAfter, boolean postEvent, JSONArray options) {
        this.options = options;
        this.refreshAfter = refreshAfter;
        this.postEvent = postEvent;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/insertSubsystemUserOptList";
        mCallback = new OptInsertCallback();
    }

    public SubsystemOptInsertRequest(JSONArray options, int code) {
        this.options = options;
        this.code = code;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/app/insertSubsystemUserOptList";
        mCallback = new OptInsertCallback();
    }

    @Override
    public void packData() {
        super.packData();
        JSONObject json = new JSONObject();
        json.put("account", AccountManager.getAccount());

        json.put("listOpt", options);
        params.put("jsonParams", json.toJSONString());
    }

    public class OptInsertCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            StatusEvent event = new StatusEvent();
            event.message = strMsg;
            event.success=false;
            event.code=code;
            if(postEvent){
                EventBus.getDefault().post(event);
            }

            // The refresh also runs on failure. It stamps the sync flag with the current time in
            // milliseconds, then starts a ServiceUserRequest(false), which stores the server's
            // list without posting its own ShareEvent.
            if(refreshAfter){
                AppPreferences.setSyncServiceAddFlag(String.valueOf(System.currentTimeMillis()));
                ServiceUserRequest userRequest=new ServiceUserRequest(false);
                userRequest.execute();
            }


        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            StatusEvent event = new StatusEvent();
            try {
                String result = new String(t);
                // An empty body skips parsing, so success is left unset rather than an exception
                // being thrown.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = JSON.parseObject(result);
                    if (json != null) {
                        String msgCode = json.getString("msgCode");
                        if (TextUtils.equals(msgCode, "200")) {
                            event.success = true;

                        }
                    }

                }
            } catch (Exception e) {
                Logger2.error(SubsystemOptInsertRequest.class, "Exception", e);
                event.success=false;

            }finally {
                // code is set in finally, so it is present whether the server accepted the list,
                // rejected it, or the reply failed to parse.
                event.code=code;
                if(postEvent){
                    EventBus.getDefault().post(event);
                }

                // Same refresh as in onFailure, so the local list is reloaded from the server
                // whatever the outcome.
                if(refreshAfter){
                    AppPreferences.setSyncServiceAddFlag(String.valueOf(System.currentTimeMillis()));
                    ServiceUserRequest userRequest=new ServiceUserRequest(false);
                    userRequest.execute();
                }
            }


        }
    }

}
