/*
 * Asks the server for withdrawn articles of one source and marks each returned group/article pair
 * as recalled in SubscriptionCache. It then posts a RecalledListEvent carrying the parsed beans.
 * requestCode is echoed back as event.page on the failure and success paths, so subscribers can
 * match the event to the screen that asked.
 */
package com.ixvelor.sfim.common.http.information;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.eventbus.information.RecalledListEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.RecalledArticleBean;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class RecalledArticleRequest extends BaseHttpRequest {

    private String sourceid;//公众号id
    private Context context;
    /**
     * Not sent to the server; it is only copied into event.page so the response can be routed back
     * to its caller.
     */
    private int requestCode;

    public RecalledArticleRequest(String sourceid, Context context, int requestCode) {
        this.sourceid = sourceid;
        this.context = context;
        this.requestCode = requestCode;
        mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/getwithdraw.do";
    }

    @Override
    public void packData() {
        super.packData();

        params.put("sourceid",sourceid);
        // Only sourceid is added, with no account. The callback is attached at pack time.
        mCallback = new RecalledArticleCallback();
    }

    public class RecalledArticleCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            RecalledListEvent event = new RecalledListEvent();
            event.success = false;
            // Failures keep the page too, so the caller can stop its loading state for the right
            // request.
            event.page = requestCode;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String serverBackData = new String(t);
            RecalledListEvent event = new RecalledListEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(serverBackData);
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("msgCode"),"200")){
                    event.success = true;
                    List<RecalledArticleBean> beans;
                    // When "data" is missing or empty, the list is skipped and articles stays
                    // unset while success stays true.
                    JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                    if (jsonArray != null && !jsonArray.isEmpty()){
                        beans = new ArrayList<RecalledArticleBean>();
                        RecalledArticleBean bean;
                        JSONObject data;
                        for (int i = 0; i < jsonArray.size(); i++) {
                            bean = new RecalledArticleBean();
                            data = jsonArray.getJSONObject(i);
                            bean.setReceiveTime(data.getLong("receiveTime"));//消息接受时间
                            bean.setGroupId(data.getString("groupid"));
                            bean.setArticleId(data.getString("articleid"));
                            bean.setType(data.getString("type"));
                            bean.setMpId(data.getString("mpId"));
                            beans.add(bean);

                            // Marking happens per element inside the loop. If a later element
                            // throws, the earlier ones are already marked as recalled even though
                            // the event then reports failure.
                            SubscriptionCache.getInstance(context).markRecalled(data.getString("groupid"),data.getString("articleid"));
                        }
                        event.articles = beans;
                    }
                }else {
                    event.success = false;
                }
            }catch (Exception e){
                evvirel.commons.util.Logger2.error(RecalledArticleRequest.class,"Exception.",e);
                event.success = false;
            }finally {
                // page is set in finally so it is present whether parsing succeeded, failed or
                // threw.
                event.page = requestCode;
                EventBus.getDefault().post(event);
            }
        }
    }
}
