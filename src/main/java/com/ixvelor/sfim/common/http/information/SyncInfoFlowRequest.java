/*
 * Pages through the information flow for one publicIdType from a start time, saving each returned
 * group to SubscriptionCache while parsing. packData sends account, page size, start time and type
 * with the app parameters and installs the callback. The callback hands the data array to
 * parseItems, which calls parseItem per entry, which calls parseContent per content element. The
 * InfoDetailEvent reports success. It reports in liked whether any save signalled a new item, and
 * in title the pubtime of the last parsed group.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoDetailEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SyncInfoFlowRequest extends AppSignedRequest {
    /**
     * Set by parseItem whenever SubscriptionCache.save returns true and never reset, so it stays
     * true for the rest of this object's life.
     */
    private boolean hasNewItems;
    private String pageSize;
    private String beginTime;
    private String publicIdType;

    public SyncInfoFlowRequest(String pageSize, String beginTime, String publicIdType) {
        this.pageSize = pageSize;
        this.beginTime = beginTime;
        this.publicIdType = publicIdType;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/syncInfoFlow.do";
    }

    /**
     * Returns null only for a null entry; it also saves the group as a side effect.
     */
    private InformationItemBean parseItem(JSONObject jsonItem) {
        if (jsonItem == null) {
            return null;
        }

        InformationItemBean item = new InformationItemBean();
        item.setInforId(jsonItem.getString("sourceId"));
        // The type comes from the request's publicIdType, not from the entry.
        item.setType(InformationConverter.toInformationType(publicIdType));
        // A missing pubtime is stored as the string "null", because String.valueOf receives a null
        // Long.
        item.setPubTime(String.valueOf(jsonItem.getLong("pubtime")));
        item.setArtistid(String.valueOf(jsonItem.getString("articleId")));

        if(jsonItem.containsKey("topEndTm")) {
            // topEndTm is stored as the raw string, with no numeric conversion.
            item.setTopEndTime(jsonItem.getString("topEndTm"));
        }

        JSONArray contentArray = jsonItem.getJSONArray("contentList");
        // Groups with no content are returned without a list and are not saved, but they still
        // count toward the event's last pubtime.
        if (contentArray == null || contentArray.isEmpty()) {
            return item;
        }

        List<InformationItemContentBean> itemContents = new ArrayList<>();
        for (int subi = 0, cs = contentArray.size(); subi < cs; ++subi) {
            InformationItemContentBean content = parseContent(contentArray.getJSONObject(subi));
            if (content != null) {
                itemContents.add(content);
            }
        }
        item.setList(itemContents);

        // One true result from save is enough to set hasNewItems for the event.
        boolean hasNewItem = SubscriptionCache.getInstance(NimApplication.getInstance()).save(item);
        if (hasNewItem) {
            hasNewItems = true;
        }
        return item;
    }

    private List<InformationItemBean> parseItems(JSONArray jsonArray) {
        // Returns null rather than an empty list, so callers must check both.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }

        List<InformationItemBean> items = new ArrayList<>();
        for (int i = 0, s = jsonArray.size(); i < s; ++i) {
            InformationItemBean item = parseItem(jsonArray.getJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }

        return items;
    }

    private InformationItemContentBean parseContent(JSONObject jsonItem) {
        if (jsonItem == null) {
            return null;
        }

        InformationItemContentBean content = new InformationItemContentBean();
        content.setArticleid(jsonItem.getString("articleid"));
        content.setTitle(jsonItem.getString("title"));
        content.setIntro(jsonItem.getString("intro"));
        content.setDetailurl(jsonItem.getString("detailurl"));
        // artpubtime follows the same String.valueOf rule, so a missing value is stored as "null".
        content.setPubtime(String.valueOf(jsonItem.getLong("artpubtime")));
        content.setCanShared(jsonItem.getString("canShare"));
        content.setTextType(jsonItem.getString("textType"));
        content.setPicurl(jsonItem.getString("picurl"));
        content.setPicurl2(jsonItem.getString("picurl2"));
        content.setPicurl3(jsonItem.getString("picurl3"));
        // Recalled only when publish_status equals "3"; a missing value counts as not recalled.
        content.setRecall(TextUtils.equals("3", jsonItem.getString("publish_status")));

        // Label fields are set only when present, leaving the bean's own values otherwise.
        if(jsonItem.containsKey("labelId")) {
            content.setLabelId(jsonItem.getString("labelId"));
        }
        if(jsonItem.containsKey("labelName")) {
            content.setLabelName(jsonItem.getString("labelName"));
        }

        return content;
    }


    @Override
    public void packData() {
        super.packData();

        params.put("account", AccountManager.getAccount());
        params.put("pageSize", pageSize);
        params.put("sendTimeBegin", beginTime);
        params.put("publicIdType", publicIdType);

        mCallback = new SyncInfoFlowCallback();
    }


    class SyncInfoFlowCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {

            InfoDetailEvent event = new InfoDetailEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {

            InfoDetailEvent event = new InfoDetailEvent();
            String result = new String(t);
            try {
                JSONObject resultJson = JSON.parseObject(result);
                if (resultJson == null ||
                        !TextUtils.equals("200",resultJson.getString("msgCode"))) {
                    event.success = false;
                    // This return still runs finally, so a failure event is posted.
                    return;
                }

                event.success = true;

                JSONArray jsonArray = resultJson.getJSONArray("data");
                if (jsonArray == null) {
                    // A missing data array counts as success, with liked false and no title.
                    return;
                }

                List<InformationItemBean> items = parseItems(jsonArray);
                event.liked = hasNewItems;
                if (items != null && !items.isEmpty()) {
                    // Example: for groups with pubtimes 1000, 900 and 800 in response order, title
                    // becomes "800".
                    event.title = items.get(items.size() - 1).getPubTime();
                }
            } catch (Exception e) {
                Logger2.error(SyncInfoFlowRequest.class, "Exception", e);
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }
    }

}
