/*
 * Sends a follow request for one or more comma-separated subscription ids on behalf of the current
 * account, and reports the outcome as an InfoSearchEvent on the default EventBus. The constructor
 * fixes the endpoint and callback, packData adds the account and the ids as a JSON array string,
 * and FollowCallback turns either a transport failure or the server's msgCode into the event's
 * success flag.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoSearchEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;

public class FollowRequest extends BaseHttpRequest {
    /**
     * Raw comma-separated id list as given by the caller; it is only split when packData runs.
     */
    private String subIds;

    public FollowRequest(String subIds) {
        mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/follow.do";
        this.subIds = subIds;
        mCallback = new FollowCallback();
    }

    /**
     * Splits on commas into a JSON array of strings in input order, e.g. "a,b" gives ["a","b"].
     * Trailing empty parts are dropped by String.split, so "a,b," also gives ["a","b"] and ","
     * gives an empty array.
     */
    private static JSONArray splitSubIds(String subIds){
        JSONArray jsonArray = new JSONArray();
        String[] ids = subIds.split(",");
        if (ids!=null&&ids.length>0){
            for (int i=0;i<ids.length;i++){

                jsonArray.add(ids[i]);
            }
        }
        return jsonArray;

    }

    @Override
    public void packData() {
        super.packData();
        params.put("account",AccountManager.getAccount());
        // The value is the array's JSON text, e.g. ["a","b"], sent as one parameter rather than
        // repeated ones.
        params.put("subId",splitSubIds(subIds).toString());
    }

    public class FollowCallback extends HttpCallback{

        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoSearchEvent event = new InfoSearchEvent();
            // On failure the keyword field carries the error message instead of a search term.
            event.keyword = strMsg;
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String serverBackData = new String(t);
            InfoSearchEvent event = new InfoSearchEvent();
            try {
                // Success needs a non-empty body whose msgCode is exactly "200". A body that is
                // not JSON makes parseObject throw, so the catch logs it and success is never
                // assigned before the event is posted.
                if (TextUtils.isEmpty(serverBackData) || !TextUtils.equals("200",JSON.parseObject(serverBackData).getString("msgCode"))){
                    event.success = false;
                }else {
                    event.success = true;
                }
            }catch (Exception e){
                evvirel.commons.util.Logger2.error(FollowRequest.class,"Exception.",e);
            }finally {
                // Posting in finally means each response produces exactly one event, whether
                // parsing worked or not.
                EventBus.getDefault().post(event);
            }
        }
    }
}
