/*
 * Fetches the recommended subscription sources for the current account and posts them as an
 * InfoArticleListEvent. Unlike the other requests here, it extends BaseHttpRequest and sends
 * appkey and appsecret parameters alongside the account. The callback checks msgCode and copies
 * the reply's title into the event text. It then turns each data entry into an InformationBean
 * typed as a subscription.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoArticleListEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationBean.InformationType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

public class SubscriptionListRequest extends BaseHttpRequest {

    public SubscriptionListRequest() {
        // The endpoint is fixed at construction from the current operator's service base.
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/getRecommendSubV34";
    }

    @Override
    public void packData() {
        super.packData();
        // The account is read when packData runs, not when the request is constructed.
        params.put("account", AccountManager.getAccount());
        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        mCallback = new SubscriptionListCallback();
    }

    public class SubscriptionListCallback extends HttpCallback{

        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoArticleListEvent infoArticleListEvent = new InfoArticleListEvent();
            infoArticleListEvent.success = false;
            EventBus.getDefault().post(infoArticleListEvent);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            InfoArticleListEvent infoArticleListEvent = new InfoArticleListEvent();
            try {
                // An empty body parses to null and the next line then throws. Non-JSON text throws
                // here. Either way the catch turns it into a failure.
                JSONObject jsonObject = JSON.parseObject(result);
                String rs = jsonObject.getString("msgCode");
                if(TextUtils.equals("200",rs)){
                    infoArticleListEvent.success = true;
                    // title is read from the top level of the reply, next to msgCode, not from
                    // data.
                    infoArticleListEvent.text = jsonObject.getString("title");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<InformationBean> list = new ArrayList<InformationBean>();
                    // A 200 reply without a data array throws here and ends as a failure. Entries
                    // keep server order.
                    for(int i = 0;i < jsonArray.size();i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        InformationBean bean = new InformationBean();
                        bean.setInfoId(json.getString("subId"));
                        bean.setName(json.getString("name"));
                        bean.setIntro(json.getString("intro"));
                        bean.setHeadImgUrl(json.getString("imgurl"));
                        bean.setFollowCount(json.getString("hot"));
                        // orderno is read as an Integer, so a missing value gives null.
                        bean.setOrderNo(json.getInteger("orderno"));
                        // Every recommended entry is marked as a subscription, both as the numeric
                        // type 2 and as InformationType.SUBSCRIPTION.
                        bean.setInformationType(2);
                        bean.setType(InformationType.SUBSCRIPTION);
                        list.add(bean);
                    }
                    infoArticleListEvent.articles = list;
                }else{
                    infoArticleListEvent.success = false;
                }
            } catch (Exception e) {
                Logger2.error(SubscriptionListRequest.class, "Exception", e);
                infoArticleListEvent.success = false;
            } finally {
                // finally posts the event on every path through this method, including exceptions.
                EventBus.getDefault().post(infoArticleListEvent);
            }
        }
    }
}
