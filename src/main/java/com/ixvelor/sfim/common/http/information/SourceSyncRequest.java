/*
 * Incrementally syncs the articles of one source. packData sends the sync time stored for that
 * source, and the callback stores each returned item with its content list in SubscriptionCache.
 * It then saves the first item's publish time in AppPreferences as the next sync time. Each path
 * posts an InfoPageEvent whose page is requestCode, so the caller can match the event to its
 * request.
 */
package com.ixvelor.sfim.common.http.information;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.eventbus.information.InfoPageEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class SourceSyncRequest  extends BaseHttpRequest {

    private String sourceId;//公众号+订阅号id
    private Context context;
    private int requestCode;
    /**
     * Captured when the request is built, so the account sent is the one current at construction,
     * not at execution.
     */
    private String account;

    public SourceSyncRequest(String sourceId, Context context, int requestCode) {
        this.sourceId = sourceId;
        this.context = context;
        this.requestCode = requestCode;
        mUrl = CurrentOperatorHolder.getServiceBase() + "/fsserver/mp/syncAllBySourceId.do";
        this.account = AccountManager.getAccount();
    }

    @Override
    public void packData() {
        super.packData();
        //获取APP中sourceId对应的同步时间
        String serverTime = AppPreferences.getSyncInformationByIdTime(sourceId,"0");
        params.put("account", account);
        params.put("sourceId",sourceId);
        params.put("serverTime",serverTime);
        // The callback is attached here, so a response can only be handled after packData.
        mCallback = new SourceSyncCallback();
    }

    public class SourceSyncCallback extends  HttpCallback{

        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoPageEvent event = new InfoPageEvent();
            event.success = false;
            event.page = requestCode;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String serverBackData = new String(t);
            // Parsing happens inside the try, so invalid JSON still leads to the event being posted.
            InfoPageEvent event = new InfoPageEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(serverBackData);
                if (jsonObject != null && TextUtils.equals(jsonObject.getString("msgCode"),"200")){

                    // A missing "data" field makes parseArray return null and the size() call
                    // throw, which the catch reports as success=false.
                    JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                    String firstPubTime = null;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        InformationItemBean informationItemBean = new InformationItemBean();
                        List<InformationItemContentBean> beans=new ArrayList<InformationItemContentBean>();
                        JSONObject jObj=jsonArray.getJSONObject(i);
                        informationItemBean.setArtistid(jObj.getString("articleId")); //CACHE-多条消息信息id
                        // pubtime is optional; when absent the item keeps no publish time.
                        if (jObj.getLong("pubtime")!= null) {
                            informationItemBean.setPubTime(String.valueOf(jObj.getLong("pubtime")));//发布时间
                        }
                        informationItemBean.setInforId(jObj.getString("sourceId"));
                        JSONArray objArray= jObj.getJSONArray("contentList");
                        InformationItemContentBean bean;
                        JSONObject contentJson;
                        // A missing contentList throws here. Items saved in earlier iterations
                        // stay cached, but the stored sync time is not updated because that
                        // happens after the loop.
                        for(int j=0;j<objArray.size();j++){
                            contentJson=objArray.getJSONObject(j);
                            bean=new InformationItemContentBean();
                            bean.setTitle(contentJson.getString("title"));
                            bean.setDetailurl(contentJson.getString("detailurl"));
                            bean.setPicurl(contentJson.getString("picurl"));
                            bean.setIntro(contentJson.getString("intro"));
                            bean.setArticleid(contentJson.getString("articleid")); //CACHE-单条消息信息id
                            bean.setCanShared(contentJson.getString("canShare")); //是否可以分享
                            bean.setTextType(contentJson.getString("textType"));
                            bean.setPicurl2(contentJson.getString("picurl2"));
                            bean.setPicurl3(contentJson.getString("picurl3"));
                            bean.setRecall(false);
                            bean.setLabelName(contentJson.getString("labelName"));
                            bean.setLabelId(contentJson.getString("labelId"));
                            beans.add(bean);
                        }
                        informationItemBean.setList(beans);
                        // Only the first element's time is kept, whatever order the array has. If
                        // that element lacks pubtime, the value comes from a bean whose publish
                        // time was never set.
                        if (i == 0){
                            //记录第一条的发布时间作为该sourceId的同步时间
                            firstPubTime = informationItemBean.getPubTime();
                        }
                        // Items with an empty content list are not cached. If such an item is
                        // first, its publish time still becomes the sync time.
                        if (!beans.isEmpty()){
                            //置顶的文章标记置顶时间
                            if (jObj.containsKey("topEndTm")){
                                // The key can be present with a null value, so both checks are
                                // needed before formatting the end time.
                                if (jObj.getLong("topEndTm")!=null){
                                    informationItemBean.setTopEndTime(String.valueOf(jObj.getLong("topEndTm")));//置顶结束时间
                                }
                            }

                            //存入缓存
                            SubscriptionCache.getInstance(context).save(informationItemBean);

                        }

                    }
                    // An empty array leaves the stored time unchanged, so the next sync sends the
                    // same serverTime again.
                    if (jsonArray.size() > 0){
                        AppPreferences.setSyncInformationByIdTime(sourceId,firstPubTime);
                    }

                }else{
                    event.success = false;
                }
            }catch (Exception e){
                evvirel.commons.util.Logger2.error(SourceSyncRequest.class,"Exception.",e);
                event.success = false;
            }finally {
                event.page = requestCode;
                EventBus.getDefault().post(event);
            }

        }
    }
}
