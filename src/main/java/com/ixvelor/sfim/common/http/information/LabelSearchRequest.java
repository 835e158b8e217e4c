/*
 * Searches articles by label for an account and posts an InfoListEvent with the matching articles
 * and the source of each one. packData sends account, label id, order number and label name. The
 * callback reads everything from the reply's body object, which also holds msgCode. parseItems
 * turns each contentList entry into an InformationItemBean with one content, plus a matching
 * InformationBean. parseItems writes the sources field as a side effect and onSuccessInAsync reads
 * it right after, so that call order must be kept.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.information.InfoListEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationBean.InformationType;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

public class LabelSearchRequest extends AppSignedRequest {

    /**
     * Filled by parseItems with one InformationBean per parsed article, in the same order as the
     * returned items, then handed to the event as articles.
     */
    List<InformationBean> sources;
    String account;
    String labelId;
    String orderNo;
    String labelName;

    /**
     * orderNo is passed through unchanged as a request parameter.
     */
    public LabelSearchRequest(String account, String labelId, String orderNo, String labelName) {
        this.account = account;
        this.labelId = labelId;
        this.orderNo = orderNo;
        this.labelName = labelName;
        this.mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mobileapp/searchLabelMp.do";
    }

    @Override
    public void packData() {
        super.packData();
        this.params.put("account", this.account);
        this.params.put("labelId", this.labelId);
        this.params.put("orderNo", this.orderNo);
        this.params.put("labelName", this.labelName);
        mCallback = new LabelSearchCallback();
    }

    public class LabelSearchCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoListEvent event = new InfoListEvent();
            event.success = false;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            InfoListEvent event = new InfoListEvent();
            try {
                // Status, label name and label id all come from the nested body object. A missing
                // body throws, and the catch reports it as a failure.
                JSONObject jsonObject = JSON.parseObject(result).getJSONObject("body");
                String labelName = jsonObject.getString("labelName");
                String labelId = jsonObject.getString("labelId");
                String code = jsonObject.getString("msgCode");
                if (TextUtils.equals(code, "200")) {
                    // contentList is read as a string and parsed again, so it may arrive as an
                    // array or as JSON text. The body's labelName and labelId are copied into
                    // every content.
                    event.items = parseItems(JSON.parseArray(jsonObject.getString("contentList")), labelName, labelId, event);
                    // Must come after parseItems, which assigns sources only for a non-empty
                    // contentList.
                    event.articles = sources;
                    event.success = true;
                } else {
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(LabelSearchRequest.class, "Exception", e);
                event.success = false;
            } finally {
                EventBus.getDefault().post(event);
            }
        }

        /**
         * Maps the server's type digit to an InformationType. Unknown or missing values fall back
         * to NEWSCENTER, the same as 0. For example, 3 gives CHANNEL and 7 gives NEWSCENTER.
         */
        private InformationType toInformationType(String type) {
            if (TextUtils.equals(type, "0")) {//信息中心
                return InformationType.NEWSCENTER;
            } else if (TextUtils.equals(type, "1")) {//公众号
                return InformationType.GROUPACCOUNT;
            } else if (TextUtils.equals(type, "2")) {//订阅号
                return InformationType.SUBSCRIPTION;
            } else if(TextUtils.equals(type, "3")){
                return InformationType.CHANNEL;
            } else if(TextUtils.equals(type,"4")){
                return InformationType.SERVICE;
            }
            else {
                return InformationType.NEWSCENTER;
            }
        }

        /**
         * Returns a new empty list for a missing or empty array. Otherwise it returns one item per
         * entry, each with exactly one content.
         */
        private List<InformationItemBean> parseItems(JSONArray itemArray, String labelName, String labelId, InfoListEvent event) {
            if (itemArray == null || itemArray.isEmpty()) {
                return new ArrayList<InformationItemBean>();
            }
            List<InformationItemBean> items = new ArrayList<InformationItemBean>();
            sources = new ArrayList<InformationBean>();
            // The event text is the orderNo of the last entry. For three entries with orderNo 11,
            // 12 and 13 it becomes 13.
            event.text = itemArray.getJSONObject(itemArray.size() - 1).getString("orderNo");
            for (int i = 0; i < itemArray.size(); i++) {
                InformationItemBean item = new InformationItemBean();
                List<InformationItemContentBean> contentList = new ArrayList<InformationItemContentBean>();
                JSONObject jsonItem = itemArray.getJSONObject(i);

                item.setArtistid(jsonItem.getString("articleid"));
                item.setPubTime(jsonItem.getString("artpubtime"));
                item.setInfoName(jsonItem.getString("sourceName"));
                item.setHeadUrl(jsonItem.getString("sourceLogo"));
                item.setType(toInformationType(jsonItem.getString("type")));
                InformationType type = toInformationType(jsonItem.getString("type"));
                InformationItemContentBean content = new InformationItemContentBean();
                content.setTitle(jsonItem.getString("title"));
                content.setDetailurl(jsonItem.getString("detailurl"));
                content.setPicurl(jsonItem.getString("picurl"));
                content.setIntro(jsonItem.getString("intro"));
                content.setArticleid(jsonItem.getString("articleid"));
                // Only GROUPACCOUNT entries take canShare from the server; every other type is
                // forced to Y. So type 1 uses the server value and type 2 gives Y.
                content.setCanShared((type == InformationType.GROUPACCOUNT) ? jsonItem.getString("canShare") : "Y");
                content.setTextType(jsonItem.getString("textType"));
                content.setPicurl2(jsonItem.getString("picurl2"));
                content.setPicurl3(jsonItem.getString("picurl3"));
                // Label search results are always marked as not recalled and already read,
                // whatever the reply says.
                content.setRecall(false);
                content.setRead(true);
                content.setLabelName(labelName);
                content.setLabelId(labelId);
                content.setOrderNo(jsonItem.getString("orderNo"));
                // The source bean is built from the same entry's sourceId, sourceName and
                // sourceLogo, so sources and items line up index by index.
                InformationBean info = new InformationBean();
                info.setInfoId(jsonItem.getString("sourceId"));
                info.setName(jsonItem.getString("sourceName"));
                info.setHeadImgUrl(jsonItem.getString("sourceLogo"));
                info.setType(type);
                sources.add(info);
                contentList.add(content);
                item.setList(contentList);
                items.add(item);
            }
            return items;
        }
    }
}
