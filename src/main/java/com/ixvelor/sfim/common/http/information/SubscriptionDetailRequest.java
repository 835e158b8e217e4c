/*
 * Fetches the detail of one subscription as seen by the current account and builds an
 * InformationBean with follow state and the raw isall value. The outcome is reported as an
 * InfoShareEvent on the default EventBus. The constructor sets the endpoint and callback, and
 * packData adds the id and account.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoShareEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationBean;

import de.greenrobot.event.EventBus;

public class SubscriptionDetailRequest extends BaseHttpRequest {

    private String subId;

    public SubscriptionDetailRequest(String subId) {
        mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/subDetail.do";
        this.subId = subId;
        mCallback = new SubscriptionDetailCallback();
    }

    @Override
    public void packData() {
        // Unlike the sibling requests, both entries are added before super.packData runs, so they
        // already exist when the base call executes.
        params.put("subId", subId);
        params.put("account",AccountManager.getAccount());
        super.packData();
    }

    public class SubscriptionDetailCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoShareEvent event = new InfoShareEvent();
            // The failure event carries the transport error message in title.
            event.title = strMsg;
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String serverBackData = new String(t);
            InfoShareEvent event = new InfoShareEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(serverBackData);
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("msgCode"),"200")){
                    event.success = true;
                    InformationBean bean = new InformationBean();
                    // A missing "data" object makes the next line throw; the catch then resets
                    // success to false even though it was set true above.
                    JSONObject data = jsonObject.getJSONObject("data");
                    bean.setInfoId(data.getString("subId"));
                    bean.setName(data.getString("name"));
                    bean.setIntro(data.getString("intro"));
                    bean.setHeadImgUrl(data.getString("imgurl"));
                    bean.setInfoAccount(data.getString("subaccount"));
                    bean.setType(InformationBean.InformationType.SUBSCRIPTION);
                    // Only "1" means followed; a missing value gives false.
                    bean.setFollowed(TextUtils.equals("1",data.getString("follow")));
                    // isall is stored as the raw string without interpretation.
                    bean.setIsall(data.getString("isall"));
                    event.information = bean;
                }else {
                    event.success = false;
                }
            }catch (Exception e){
                evvirel.commons.util.Logger2.error(SubscriptionDetailRequest.class,"Exception.",e);
                event.success = false;
            }finally {
                EventBus.getDefault().post(event);
            }
        }
    }
}
