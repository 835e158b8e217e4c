/*
 * Fetches the current account's subscription list and converts each entry into an InformationBean,
 * choosing a mark type from the entry's state and from what the local database already holds. The
 * kept beans are handed to MessageStore.syncInformations, and an InfoToggleEvent reports the
 * outcome. The callback is only created in packData, so packing must happen before a response is
 * handled. After the event is posted, a successful run may chain a MyAccountListRequest when
 * syncOnSuccess is true.
 */
package com.ixvelor.sfim.common.http.information;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoToggleEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.database.MessageStore;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class MySubscriptionListRequest extends BaseHttpRequest {
    /**
     * Read in the finally block: when true and the sync succeeded, a MyAccountListRequest is
     * started with context after the event has gone out.
     */
    private boolean syncOnSuccess;

    private Context context;
    public MySubscriptionListRequest() {

        mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/getMySubListV25.do";
    }

    @Override
    public void packData() {
        super.packData();
        params.put("account",AccountManager.getAccount());
        // The callback is created here rather than in the constructor, so it exists only once
        // packData has run.
        mCallback = new MySubscriptionListCallback();
    }

    public class MySubscriptionListCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {

            // A transport failure posts success=false and leaves the store untouched.
            InfoToggleEvent event = new InfoToggleEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String serverBackData = new String(t);
            InfoToggleEvent event = new InfoToggleEvent();

            try {
                JSONObject jsonObject = JSON.parseObject(serverBackData);

                // A null parse result or any msgCode other than "200" skips the store write and
                // reports failure.
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("msgCode"),"200")){
                    MessageStore store = MessageStore.getInstance(NimApplication.getInstance());
                    event.success = true;
                    List<InformationBean> beans;
                    // If "data" is absent, jsonArray is null and the size() call below throws,
                    // which the catch turns into success=false.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    beans = new ArrayList<InformationBean>();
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
                        bean.setType(InformationBean.InformationType.SUBSCRIPTION);
                        // Only the string "1" counts as followed; a missing or different value
                        // gives false.
                        bean.setFollowed(TextUtils.equals(data.getString("follow"),"1"));
                        bean.setLastMessage("");//没有消息
                        bean.setLastMessageTime(0L);//没有消息
                        bean.setMenu(InformationConverter.parseMenus(data.getString("menu")));
                        bean.setUnread(false);
                        //根据state设置标记类型，state为3时跳过
                        String state = data.getString("state");
                        // State "1" gives NEW when the database has no rows for this id and COMMON
                        // when it has. State "2" gives BAN, and state "3" drops the entry before
                        // it is added. Any other state keeps the bean with no mark type set here.
                        if (TextUtils.equals(state,"1")){
                            //校验原数据库是否有资源
                            List<InformationBean> chennelInformationById = store.getChannelInformationById(bean.getInfoId());
                            if (chennelInformationById!=null&&!chennelInformationById.isEmpty()){
                                //数据库已有数据
                                bean.setmType(InformationBean.MarkType.COMMON);
                            }else {
                                bean.setmType(InformationBean.MarkType.NEW);
                            }
                        }else if (TextUtils.equals(state,"2")){
                            bean.setmType(InformationBean.MarkType.BAN);
                        }else if (TextUtils.equals(state,"3")){
                            continue;
                        }
                        beans.add(bean);
                    }
                    // The filtered list is passed even when empty. For example, three entries with
                    // one in state "3" sync two beans.
                    store.syncInformations(beans, InformationBean.InformationType.SUBSCRIPTION);
                    event.success = true;

                }else {
                    event.success = false;
                }

            }catch (Exception e){
                evvirel.commons.util.Logger2.error(MySubscriptionListRequest.class,"Exception.",e);
                event.success = false;
            }finally {
                EventBus.getDefault().post(event);
                // Chaining only follows a successful sync and runs after subscribers have received
                // the event.
                if (event.success && syncOnSuccess){
                    new MyAccountListRequest(context,true).execute();
                }
            }

        }
    }
}
