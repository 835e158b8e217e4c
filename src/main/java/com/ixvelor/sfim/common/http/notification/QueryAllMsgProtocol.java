/*
 * Fetches every notification category for the current account, with its receive flag, and posts
 * the list as a ClassifyListEvent. The callback is assigned in the constructor, and packData adds
 * only the account. handleResponse decides success from the integer status field. On success,
 * parseMsgList walks the "data" array and builds one bean per entry with parseClassifyBean. Every
 * path, whether network failure, empty body, bad status or exception, posts exactly one event.
 */
package com.ixvelor.sfim.common.http.notification;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.notify.ClassifyListEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class QueryAllMsgProtocol extends AppSignedRequest {

    public QueryAllMsgProtocol() {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/queryallusermsg";
        // Assigned at construction, unlike the gesture requests, so the callback is present before
        // packData runs.
        mCallback = new QueryAllMsgCallback();
    }

    public class QueryAllMsgCallback extends HttpCallback {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            ClassifyListEvent event = new ClassifyListEvent();
            event.success = false;
            // Only network failures carry a message; a parse or status failure leaves message
            // unset.
            event.message = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            super.onSuccessInAsync(t);
            String responseStr = new String(t);
            // Parsing is done outside the inner class, so the static helpers can stay free of
            // callback state.
            handleResponse(responseStr);
        }
    }

    private void handleResponse(String responseStr) {
        ClassifyListEvent event = new ClassifyListEvent();

        try {
            // An empty body counts as failure without any attempt to parse it.
            if (!TextUtils.isEmpty(responseStr)) {
                JSONObject jsonObject = JSON.parseObject(responseStr);
                // fastjson's getIntValue yields 0 for a missing key, so a reply with no "status"
                // counts as success.
                if (jsonObject == null || jsonObject.getIntValue("status") != 0) {
                    event.success = false;
                } else {
                    event.success = true;
                    // On success with no "data" array, classifies is an empty list rather than
                    // null.
                    event.classifies = parseMsgList(jsonObject);
                }
            } else {
                event.success = false;
            }
        } catch (Exception e) {
            event.success = false;
            Logger2.error(QueryAllMsgProtocol.class, "Exception.", e);
        }

        EventBus.getDefault().post(event);
    }

    private static List<NotificationClassifyBean> parseMsgList(JSONObject jsonObject) {
        if (jsonObject == null) {
            // handleResponse only calls this with a non-null object, so it never receives this
            // null.
            return null;
        }
        List<NotificationClassifyBean> result = new ArrayList<NotificationClassifyBean>();

        JSONArray jsonArray = jsonObject.getJSONArray("data");
        // A missing "data" array leaves the result empty rather than null.
        if (jsonArray != null) {
            final int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                NotificationClassifyBean classify = parseClassifyBean(object);
                // Null array entries are skipped, so the list size can be smaller than the array
                // size.
                if (classify != null) {
                    result.add(classify);
                }
            }
        }
        return result;
    }

    private static NotificationClassifyBean parseClassifyBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        NotificationClassifyBean classify = new NotificationClassifyBean();
        classify.setTypeId(jsonObject.getString("typeId"));
        classify.setTypeName(jsonObject.getString("typeName"));
        // Only flag 1 means the user receives notices; 0, any other value or a missing flag all
        // give false.
        classify.setReceiveNotice(jsonObject.getIntValue("flag") == 1);
        return classify;
    }

    @Override
    public void packData() {
        super.packData();
        // The account is added after the parent's parameters; no type is sent, so the server
        // returns all categories.
        params.put("account", AccountManager.getAccount());
    }
}
