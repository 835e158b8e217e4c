/*
 * Loads one page of past articles for a given information source and reports the outcome as an
 * InfoStateEvent tagged with that source's id. packData sends the source id and type, page size,
 * start time and the current account. The callback checks the reply code and turns each
 * sendMsgList entry into an InformationItemBean through parseInformationItems,
 * parseInformationItem and parseContent. It then decides whether more pages exist. Items with a
 * content array are also saved to SubscriptionCache during parsing, inside onSuccessInAsync and
 * before the event is posted.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoStateEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.subscription.cache.SubscriptionCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

public class InformationHistoryRequest extends AppSignedRequest {

    /**
     * Source whose history is fetched. Its id, name and type are copied into every parsed item,
     * and its id tags every posted event.
     */
    private InformationBean infoBean;
    private String pageSize;
    private String sendTimeBegin;

    /**
     * pageSize and sendTimeBegin are passed through as text without checks.
     */
    public InformationHistoryRequest(InformationBean infoBean, String pageSize, String sendTimeBegin) {
        this.infoBean = infoBean;
        this.pageSize = pageSize;
        this.sendTimeBegin = sendTimeBegin;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/zxplat/mobileapp/queryHistoryArticle";
    }

    @Override
    public void packData() {
        super.packData();
        params.put("publicId", infoBean.getInfoId());
        params.put("sendTimeBegin", sendTimeBegin);
        params.put("publicIdType", infoBean.getTypeValue());
        params.put("pageSize", pageSize);
        params.put("empCode", AccountManager.getAccount());
        mCallback = new InformationHistoryCallback();
    }

    /**
     * Builds one history entry from a sendMsgList element. A null element returns null so the
     * caller skips it.
     */
    private InformationItemBean parseInformationItem(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        InformationItemBean item = new InformationItemBean();
        item.setInforId(infoBean.getInfoId());
        item.setInfoName(infoBean.getName());
        item.setType(infoBean.getType());
        // grouppubtime goes through String.valueOf on a Long, so a missing value is stored as the
        // text null rather than left unset.
        item.setPubTime(String.valueOf(jo.getLong("grouppubtime")));
        item.setArtistid(String.valueOf(jo.getString("groupid")));
        // topEndTm is optional; without it the top end time is not touched.
        if (jo.containsKey("topEndTm")) {
            item.setTopEndTime(jo.getString("topEndTm"));
        }
        JSONArray contents = jo.getJSONArray("contentList");
        // An entry with a missing or empty contentList is returned with no content list and is not
        // cached. Only entries with a non-empty contentList array reach the cache.
        if (contents == null || contents.isEmpty()) {
            return item;
        }
        List<InformationItemContentBean> contentList = new ArrayList<InformationItemContentBean>();
        int length = contents.size();
        for (int i = 0; i < length; i++) {
            InformationItemContentBean content = parseContent(contents.getJSONObject(i));
            if (content != null) {
                contentList.add(content);
            }
        }
        item.setList(contentList);
        // Each item is cached as it is parsed. If a later entry throws, earlier items are already
        // saved even though the event then reports failure.
        SubscriptionCache cache = SubscriptionCache.getInstance(NimApplication.getInstance());
        cache.save(item);
        return item;
    }

    /**
     * Returns an empty list, not null, for a missing or empty array. Null elements are dropped and
     * the rest keep server order.
     */
    private List<InformationItemBean> parseInformationItems(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.isEmpty()) {
            return new ArrayList<>();
        }
        List<InformationItemBean> items = new ArrayList<InformationItemBean>();
        int length = jsonArray.size();
        for (int i = 0; i < length; i++) {
            InformationItemBean item = parseInformationItem(jsonArray.getJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private InformationItemContentBean parseContent(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        InformationItemContentBean content = new InformationItemContentBean();
        content.setArticleid(jo.getString("articleid"));
        content.setTitle(jo.getString("title"));
        content.setIntro(jo.getString("intro"));
        content.setDetailurl(jo.getString("detailurl"));
        content.setPubtime(String.valueOf(jo.getLong("pubtime")));
        content.setCanShared(jo.getString("canShare"));
        content.setTextType(jo.getString("textType"));
        content.setPicurl(jo.getString("picurl"));
        content.setPicurl2(jo.getString("picurl2"));
        content.setPicurl3(jo.getString("picurl3"));
        // A publish_status of 3 marks the article as recalled. Any other value, or a missing key,
        // gives false.
        content.setRecall(TextUtils.equals("3",jo.getString("publish_status")));
        // labelId and labelName are optional and are set only when present.
        if (jo.containsKey("labelId")) {
            content.setLabelId(jo.getString("labelId"));
        }
        if (jo.containsKey("labelName")) {
            content.setLabelName(jo.getString("labelName"));
        }
        return content;
    }

    /**
     * Transport errors post a failed InfoStateEvent, as the success path does for a bad reply.
     */
    public class InformationHistoryCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoStateEvent infoStateEvent = new InfoStateEvent();
            // The source id is attached on failure too, so listeners can match the result to the
            // page they requested.
            infoStateEvent.text = infoBean.getInfoId();
            infoStateEvent.success = false;
            EventBus.getDefault().post(infoStateEvent);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            InfoStateEvent infoStateEvent = new InfoStateEvent();
            infoStateEvent.text = infoBean.getInfoId();
            String result = new String(t);
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                // This endpoint reports status in a code field, not msgCode. Anything other than
                // the string 200 is a failure.
                if (jsonObject != null && TextUtils.equals("200",jsonObject.getString("code"))) {
                    infoStateEvent.success = true;
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A 200 reply without data still posts success, but enabled is never assigned.
                    if (data != null) {
                        JSONArray jsonArray = data.getJSONArray("sendMsgList");
                        List<InformationItemBean> ret = parseInformationItems(jsonArray);
                        if (data.containsKey("isMore")) {
                            // Only the exact value Y means more pages. For example, N or an empty
                            // string sets enabled to false.
                            boolean more = TextUtils.equals("Y", data.getString("isMore"));
                            infoStateEvent.enabled = more;
                        } else {
                            // Without an explicit flag, more pages are assumed while results keep coming
                            boolean more = ret != null && !ret.isEmpty();
                            infoStateEvent.enabled = more;
                        }
                    }
                } else {
                    infoStateEvent.success = false;
                }
            } catch (Exception e) {
                Logger2.error(InformationHistoryRequest.class, "Exception", e);
                infoStateEvent.success = false;
            } finally {
                EventBus.getDefault().post(infoStateEvent);
            }
        }
    }
}
