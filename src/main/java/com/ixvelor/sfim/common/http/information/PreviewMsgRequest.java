/*
 * Fetches preview messages for one source on behalf of the current user, caches each returned
 * group in SubscriptionCache, and reports completion with an InfoCountEvent. The constructor
 * captures the account and a caller-supplied tag. packData sends the account and source id with
 * the app parameters and installs the callback. Every event, success or failure, echoes the tag in
 * count so the requester can recognise its own reply. Content is marked as preview and shareable,
 * and as recalled only when publish_status is "3".
 */
package com.ixvelor.sfim.common.http.information;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoCountEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class PreviewMsgRequest extends AppSignedRequest {

    private String sourceId;

    private Context context;

    // 发起请求者标签
    private int requestTag;

    // 用户账号
    private String userAccount;
    public PreviewMsgRequest(String sourceId, Context context, int requestTag) {
        this.sourceId = sourceId;
        this.context = context;
        this.requestTag = requestTag;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mp/queryPreviewMsg.do";
        // The account is read once here, not in packData, so a request built before an account
        // change still sends the earlier account.
        userAccount = AccountManager.getAccount();
    }

    @Override
    public void packData() {
        super.packData();

        params.put("useraccount", userAccount);
        params.put("sourceId", sourceId);

        mCallback = new PreviewMsgCallback();
    }


    public class PreviewMsgCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {

            InfoCountEvent event = new InfoCountEvent();
            event.success = false;
            // count carries the requester's tag, not a number of items.
            event.count = requestTag;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {

            String result = new String(t);
            InfoCountEvent event = new InfoCountEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject !=null && TextUtils.equals(jsonObject.getString("msgCode"), "200")) {
                    JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        InformationItemBean item = new InformationItemBean();

                        List<InformationItemContentBean> itemsList = new ArrayList<>();
                        JSONObject itemObj = jsonArray.getJSONObject(i);

                        // The group id is taken from groupid, whereas MenuMsgRequest and
                        // SyncInfoFlowRequest read articleId.
                        item.setArtistid(itemObj.getString("groupid"));
                        if (itemObj.getLong("pubtime") != null) {
                            item.setPubTime(String.valueOf(itemObj.getLong("pubtime")));
                        }

                        // No type is set on preview items, unlike the menu and flow parsers.
                        item.setInforId(itemObj.getString("sourceId"));
                        JSONArray subarray = itemObj.getJSONArray("contentList");
                        for (int k = 0; k < subarray.size(); k++) {
                            JSONObject subItem = subarray.getJSONObject(k);
                            InformationItemContentBean contentBean = new InformationItemContentBean();
                            contentBean.setTitle(subItem.getString("title"));
                            contentBean.setDetailurl(subItem.getString("detailurl"));
                            contentBean.setPicurl(subItem.getString("picurl"));
                            contentBean.setIntro(subItem.getString("intro"));
                            contentBean.setArticleid(subItem.getString("articleid"));
                            // Preview content is shareable whatever canShare says.
                            contentBean.setCanShared("Y");
                            contentBean.setTextType(subItem.getString("textType"));
                            contentBean.setPicurl2(subItem.getString("picurl2"));
                            contentBean.setPicurl3(subItem.getString("picurl3"));
                            contentBean.setLabelName(subItem.getString("labelName"));
                            contentBean.setLabelId(subItem.getString("labelId"));
                            String publishStatus = subItem.getString("publish_status");
                            // A missing or empty publish_status counts as not recalled; only "3"
                            // means recalled.
                            if(!StringUtil.isEmpty(publishStatus)){
                                contentBean.setRecall(TextUtils.equals(publishStatus, "3"));
                            } else {
                                contentBean.setRecall(false);
                            }
                            contentBean.setPreview(true);
                            itemsList.add(contentBean);
                        }
                        item.setList(itemsList);

                        // Saved even when contentList is empty, unlike MenuMsgRequest, which skips
                        // empty groups.
                        SubscriptionCache.getInstance(context).save(item);
                    }

                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(PreviewMsgRequest.class, "Exception.", e);
                event.success = false;
            } finally {
                // Set in finally so the tag is also carried on the exception and rejected-response
                // paths.
                event.count = requestTag;
                EventBus.getDefault().post(event);
            }
        }
    }

}
