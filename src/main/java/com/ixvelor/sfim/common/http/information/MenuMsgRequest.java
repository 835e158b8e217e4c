/*
 * Loads the article groups behind one menu entry, stores each non-empty group in
 * SubscriptionCache, and signals completion with an InfoLoadEvent. packData adds the menu id and
 * the callback on top of the app parameters. The callback parses the data array into
 * InformationItemBean objects with their content lists, and posts success only if the whole array
 * parses. No item data travels in the event, so subscribers read results from the cache.
 */
package com.ixvelor.sfim.common.http.information;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.information.InfoLoadEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MenuMsgRequest extends AppSignedRequest {
    /**
     * Passed to SubscriptionCache.getInstance when parsed groups are saved.
     */
    private Context context;
    private String menuId;

    public MenuMsgRequest(String menuId, Context context) {
        this.context = context;
        this.menuId = menuId;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/menuMsg.do";
    }

    @Override
    public void packData() {
        super.packData();

        params.put("menuId", menuId);

        // The callback is assigned here, not in the constructor, so it stays unset until packData
        // runs.
        mCallback = new MenuMsgCallback();
    }


    public class MenuMsgCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {

            InfoLoadEvent event = new InfoLoadEvent();
            // The error number and message are dropped; subscribers only see success false.
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {

            String result = new String(t);
            InfoLoadEvent event = new InfoLoadEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject !=null && TextUtils.equals(jsonObject.getString("msgCode"), "200")) {
                    // data is read as a string and reparsed as an array; if it is absent, the loop
                    // fails and the catch below reports failure.
                    JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        InformationItemBean item = new InformationItemBean();
                        List<InformationItemContentBean> itemsList = new ArrayList<>();
                        JSONObject itemObj = jsonArray.getJSONObject(i);
                        // The group id comes from articleId.
                        item.setArtistid(itemObj.getString("articleId"));

                        // pubtime is optional; when it is absent, PubTime is left unset instead of
                        // becoming a string.
                        if (itemObj.getLong("pubtime") != null) {
                            item.setPubTime(String.valueOf(itemObj.getLong("pubtime")));
                        }

                        item.setType(InformationConverter.toInformationType(itemObj.getString("type")));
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
                            contentBean.setCanShared(subItem.getString("canShare"));
                            contentBean.setTextType(subItem.getString("textType"));
                            contentBean.setPicurl2(subItem.getString("picurl2"));
                            contentBean.setPicurl3(subItem.getString("picurl3"));
                            // Menu content is never marked recalled, whatever the server sends.
                            contentBean.setRecall(false);
                            contentBean.setLabelName(subItem.getString("labelName"));
                            contentBean.setLabelId(subItem.getString("labelId"));
                            itemsList.add(contentBean);
                        }
                        item.setList(itemsList);

                        // Groups whose contentList is empty are not cached, and their topEndTm is
                        // never read.
                        if(!itemsList.isEmpty()) {
                            if (itemObj.containsKey("topEndTm") && !TextUtils.isEmpty(itemObj.getString("topEndTm"))) {
                                // topEndTm must be numeric; a non-numeric value throws, which
                                // stops the rest of the array and posts failure even though
                                // earlier groups are already cached.
                                item.setTopEndTime(String.valueOf(itemObj.getLong("topEndTm").longValue()));
                            }
                            SubscriptionCache.getInstance(context).save(item);
                        }
                    }
                    // Success means every entry parsed, even when none had content to save.
                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(MenuMsgRequest.class, "Exception", e);
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }

}
