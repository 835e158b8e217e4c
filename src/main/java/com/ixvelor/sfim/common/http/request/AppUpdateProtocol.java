/*
 * Builds a GET to the current operator's update platform carrying the platform name and this
 * build's version name, and turns the reply into exactly one AppUpdateEvent on the EventBus, so a
 * screen waiting for the check always hears back. The request goes through
 * BaseHttpRequest.execute(), which calls packData before sending.
 */
package com.ixvelor.sfim.common.http.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.AppUpdateEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.me.model.AppUpdateBean;
import com.kymjs.rxvolley.client.HttpCallback;

import de.greenrobot.event.EventBus;

/**
 * Asks the update platform whether a newer app version exists and posts the answer as an
 * AppUpdateEvent. Answer: {"status":200,"data":{"isUpdate":"0".."3","curVersion","explain","url",
 * "url1","url2","md5"}}; any other answer or a transport error posts success = false.
 */
public class AppUpdateProtocol extends BaseHttpRequest {

    private final Context context;

    public AppUpdateProtocol(Context context) {
        this.context = context;
        // The base address is read once here, so a later operator switch does not change an
        // instance already built.
        mUrl = CurrentOperatorHolder.current.getUpdatePlatformBase() + "/update/app/check";
        mCallback = new AppUpdateCallback();
    }

    @Override
    public void packData() {
        // Calling super first keeps any fields the base class packs; the two below are added after
        // them.
        super.packData();
        params.put("platform", "android");
        params.put("version", versionName());
    }

    private String versionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package sends an empty version rather than failing the check.
            return "";
        }
    }

    class AppUpdateCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            // The event is posted with its default fields, since there is no answer to report.
            EventBus.getDefault().post(new AppUpdateEvent());
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            AppUpdateEvent event = new AppUpdateEvent();
            try {
                // A decoding error, a non-JSON body or a missing object all end in the catch
                // below.
                JSONObject root = JSON.parseObject(new String(t, "UTF-8"));
                JSONObject data = root == null ? null : root.getJSONObject("data");
                if (root != null && root.getIntValue("status") == 200 && data != null) {
                    event.updateBean = new AppUpdateBean(data.getString("curVersion"), data.getString("explain"),
                            data.getString("isUpdate"), data.getString("md5"), data.getString("url"),
                            data.getString("url1"), data.getString("url2"));
                    event.success = true;
                }
            } catch (Exception e) {
                event.success = false;
            }
            // Posted on every path, including after the catch.
            EventBus.getDefault().post(event);
        }
    }
}
