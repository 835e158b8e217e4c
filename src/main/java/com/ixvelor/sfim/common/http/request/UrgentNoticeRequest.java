/*
 * Fetches the current account's notices from the service and turns the reply into a MeListEvent.
 * The constructor sets the URL and the callback, and packData adds the account to the signed
 * parameters. The built-in NoticeCallback sends both success and failure into parseResponse.
 * parseResponse stores the raw notice array through NoticeStore, parses each entry, and posts one
 * event on the EventBus when notifyOnResult is set. With the three-argument constructor the
 * caller's callback replaces NoticeCallback, so nothing is parsed, stored or posted here.
 */
package com.ixvelor.sfim.common.http.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.MeListEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.main.notice.NoticeStore;
import com.ixvelor.sfim.me.model.ContentBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UrgentNoticeRequest extends AppSignedRequest {

    /**
     * When false, parseResponse still stores notices but posts no event.
     */
    private boolean notifyOnResult;
    private Context context;

    public UrgentNoticeRequest(Context context, boolean notifyOnResult) {
        this.context = context;
        this.notifyOnResult = notifyOnResult;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/msg/queryaccountnotice";
        mCallback = new NoticeCallback();
    }

    public UrgentNoticeRequest(Context context, boolean notifyOnResult, HttpCallback callBack) {
        this.context = context;
        this.notifyOnResult = notifyOnResult;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/msg/queryaccountnotice";
        mCallback = callBack;
    }

    class NoticeCallback extends HttpCallback {
        @Override
        public void onSuccessInAsync(byte[] t) {
            // Decoded with the platform default charset.
            String result = new String(t);
            parseResponse(result);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // A transport failure is treated like an empty body, so listeners still get an event
            // with success false.
            parseResponse(null);
        }
    }

    private void parseResponse(String result) {

        // Every exit path below reaches the finally block, so one event is posted per response
        // when notifyOnResult is true.
        MeListEvent event = new MeListEvent();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject root = JSON.parseObject(result);
                if (root != null && root.getIntValue("status") == 200) {
                    // success is set before the data is examined, so a 200 reply with a missing or
                    // empty data array gives success true with items never assigned here.
                    event.success = true;

                    // getLong returns a boxed value; if servertime is absent, the unboxing throws
                    // and the catch below turns the event into a failure even though success was
                    // already set.
                    long serverTime = root.getLong("servertime");
                    JSONArray jsonData = root.getJSONArray("data");
                    if (jsonData != null && !jsonData.isEmpty()) {

                        // The raw array is stored before parsing, so entries that NoticeStore.parse
                        // rejects are still saved.
                        NoticeStore.saveAll(context, jsonData.toJSONString(), serverTime);
                        event.items = new ArrayList<>();
                        for (int i = 0; i < jsonData.size(); i++) {
                            // Entries for which NoticeStore.parse returns null are skipped, so
                            // items can be shorter than the array.
                            ContentBean noticeData = NoticeStore.parse(jsonData.getJSONObject(i));
                            if (noticeData != null) {
                                event.items.add(noticeData);
                            }
                        }
                    }
                } else {
                    event.success = false;
                }
            } else {
                event.success = false;
            }
        } catch (Exception ex) {
            event.success = false;
            LogUtil.error("UrgentNoticeCallBack", Log.getStackTraceString(ex));
        } finally {
            if (notifyOnResult) {
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void packData() {
        // The parent's parameters are filled first; the account is then added to them.
        super.packData();
        params.put("account", AccountManager.getAccount());
    }
}
