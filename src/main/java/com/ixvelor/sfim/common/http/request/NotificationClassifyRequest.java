/*
 * Fetches all notification categories, saves each through NotificationClassifyManager, and posts
 * an EnableEvent whose enabled flag reports whether the server answered with status "0". packData
 * adds the appkey and appsecret params and installs a fresh ClassifyCallback. While saving,
 * categories of type ecpgw and ecp are forced to position "0". While the ecp_default_top
 * preference is empty, an ecp category is pinned to the top and that preference is written.
 * Network failures save nothing and post enabled false.
 */
package com.ixvelor.sfim.common.http.request;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.eventbus.notify.EnableEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.database.NotificationClassifyManager;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;
import com.ixvelor.sfim.utils.PreferenceUtil;

import de.greenrobot.event.EventBus;

public class NotificationClassifyRequest extends BaseHttpRequest {

    /**
     * This is per instance and takes the runtime class's simple name, so a subclass would log
     * under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    public NotificationClassifyRequest() {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/queryallmsg";

    }

    @Override
    public void packData() {
        super.packData();
        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        // A new callback is created on each packData call, so each execution gets its own handler.
        mCallback = new ClassifyCallback();
    }

    class ClassifyCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            EnableEvent event = new EnableEvent();
            event.enabled = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            EnableEvent event = new EnableEvent();
            try {
                JSONObject object = JSON.parseObject(result);
                // A null parse result, e.g. from an empty body, or any status other than "0"
                // disables. getString also renders a numeric 0 as "0", so both forms match.
                if (object == null || !TextUtils.equals("0", object.getString("status"))) {
                    event.enabled = false;
                } else {
                    // enabled is set before the items are processed, so an exception thrown while
                    // saving still posts enabled true, with the earlier categories already stored.
                    event.enabled = true;
                    JSONArray dataArr = object.getJSONArray("data");
                    if (dataArr != null && !dataArr.isEmpty()) {
                        int length = dataArr.size();
                        boolean hasDefaultElec = false;
                        // Any non-empty stored value counts as already pinned. The preference is
                        // checked once, before the loop.
                        if (!TextUtils.isEmpty(PreferenceUtil.getString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "ecp_default_top"))) {
                            hasDefaultElec = true;
                        }
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = dataArr.getJSONObject(i);
                            NotificationClassifyBean classifyBean = new NotificationClassifyBean();
                            classifyBean.setTypeId(jsonObject.getString("typeId"));
                            classifyBean.setTypeName(jsonObject.getString("typeName"));
                            classifyBean.setHeadImage(jsonObject.getString("headImage"));
                            classifyBean.setPosition(jsonObject.getString("position"));
                            classifyBean.setExtend(jsonObject.getString("extend"));
                            classifyBean.setFromAccount(jsonObject.getString("fromAccount"));
                            // These two type ids get position "0" whatever the server sent for
                            // them.
                            if (TextUtils.equals(classifyBean.getTypeId(), "ecpgw") ||
                                    TextUtils.equals(classifyBean.getTypeId(), "ecp")) {
                                classifyBean.setPosition("0");
                            }

                            NotificationClassifyManager.getInstance(NimApplication.getInstance()).save(classifyBean);
                            // Runs after the same category has been saved. The current time in
                            // milliseconds is used as the top timestamp, and "1" is stored under
                            // ecp_default_top so later responses skip this step.
                            if (TextUtils.equals(classifyBean.getTypeId(), "ecp") && !hasDefaultElec){
                                NotificationClassifyManager.getInstance(NimApplication.getInstance()).updateTop("ecp", "1", System.currentTimeMillis());
                                PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(),
                                        "ecp_default_top", "1");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error(TAG, Log.getStackTraceString(e));
            }
            // Posted outside the try block, so a caught exception still produces the event.
            EventBus.getDefault().post(event);
        }
    }
}
