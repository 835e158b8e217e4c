/*
 * Loads subscriptions to suggest for a caller-supplied account, from one of two endpoints picked
 * by type. Each returned entry becomes a minimal InformationBean in an InfoTopicEvent posted on
 * the default EventBus. The event is posted once per response from the callback, on failure as
 * well as success.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.eventbus.information.InfoTopicEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationBean;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class RecommendSubscriptionRequest extends BaseHttpRequest {
    private String account;

    /**
     * type 1 selects getRecommendSub and type 2 selects getDefaultSub. The account is passed in
     * rather than read from AccountManager.
     */
    public RecommendSubscriptionRequest(String account,int type) {
        if (type == 1){
            mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/getRecommendSub.do";
        }else if (type == 2){
            mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/getDefaultSub.do";
        }

        this.account = account;
        mCallback = new RecommendSubscriptionCallback();
    }

    @Override
    public void packData() {
        super.packData();
        params.put("account",account);
    }

    public class RecommendSubscriptionCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoTopicEvent event = new InfoTopicEvent();
            // The failure event carries only the error message in title; success is not assigned
            // here.
            event.title = strMsg;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String serverBackData = new String(t);
            InfoTopicEvent event = new InfoTopicEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(serverBackData);
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("msgCode"),"200")){
                    event.success = true;
                    // A fresh list is created for any "200" reply, so an empty or missing data
                    // array yields an empty, non-null items list.
                    event.items = new ArrayList<InformationBean>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null && !jsonArray.isEmpty()){
                        for (int i = 0; i < jsonArray.size(); i++) {
                            InformationBean bean = new InformationBean();
                            JSONObject data = jsonArray.getJSONObject(i);
                            bean.setInfoId(data.getString("subId"));
                            bean.setName(data.getString("name"));
                            bean.setIntro(data.getString("intro"));
                            bean.setHeadImgUrl(data.getString("imgurl"));
                            // These beans carry only id, name, intro, image URL and type, with no
                            // follow state or account.
                            bean.setType(InformationBean.InformationType.SUBSCRIPTION);
                            event.items.add(bean);
                        }
                    }
                }else {
                    event.success = false;
                }
            }catch (Exception e){
                // success was already set to true before the loop, so an exception while reading
                // an element still posts success=true with the items parsed up to that point.
                evvirel.commons.util.Logger2.error(RecommendSubscriptionRequest.class,"Exception.",e);
            }finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
