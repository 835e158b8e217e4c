/*
 * Searches subscriptions by name for the current account and turns each hit into an
 * InformationBean. The whole result list is saved to MessageStore and returned in an
 * InfoBannerEvent. The callback is created in packData, so the request must be packed before a
 * response is handled. Every response ends in exactly one posted event, whether it succeeds, fails
 * or throws.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoBannerEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.database.MessageStore;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class SubscriptionSearchRequest extends BaseHttpRequest {

    private String subName;

    public SubscriptionSearchRequest(String subName) {

        this.subName = subName;
        mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/searchSub.do";
    }

    @Override
    public void packData() {
        super.packData();
        params.put("subName", subName);
        params.put("account",AccountManager.getAccount());
        // Creating the callback here ties it to packing; a response handled without packData
        // having run would have no callback from this class.
        mCallback = new SubscriptionSearchCallback();
    }

    public class SubscriptionSearchCallback extends HttpCallback{

        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoBannerEvent event = new InfoBannerEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String serverBackData = new String(t);
            InfoBannerEvent event = new InfoBannerEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(serverBackData);
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("msgCode"),"200")){
                    event.success = true;
                    // A missing "data" array is null here, so the size() call in the loop throws
                    // and the catch reports success=false.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<InformationBean> beans = new ArrayList<>();
                    InformationBean bean;
                    JSONObject data;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        data = jsonArray.getJSONObject(i);
                        bean = new InformationBean();
                        bean.setInfoId(data.getString("subId"));
                        bean.setName(data.getString("name"));
                        bean.setIntro(data.getString("intro"));
                        bean.setHeadImgUrl(data.getString("imgurl"));
                        bean.setInfoAccount(data.getString("subaccount"));
                        bean.setInformationType(1);//公众号
                        bean.setType(InformationBean.InformationType.SUBSCRIPTION);
                        // Follow state is "1" for followed; any other or missing value gives
                        // false.
                        bean.setFollowed(TextUtils.equals(data.getString("follow"),"1"));
                        bean.setLastMessage("");//没有消息
                        bean.setLastMessageTime(0L);//没有消息
                        bean.setUnread(false);
                        beans.add(bean);
                    }
                    // items is assigned before saving. If saveInformationBatch throws, the catch
                    // flips success to false while items still holds the search results.
                    event.items = beans;
                    // Every hit is saved, followed or not, with empty last-message fields and
                    // unread=false.
                    MessageStore.getInstance(NimApplication.getInstance()).saveInformationBatch(beans);
                }else {
                    event.success = false;
                }

            }catch (Exception e){
                evvirel.commons.util.Logger2.error(SubscriptionSearchRequest.class,"Exception.",e);
                event.success = false;
            }finally {
                EventBus.getDefault().post(event);
            }

        }
    }
}
