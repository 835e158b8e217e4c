/*
 * Requests one page of messages for a public source and posts an InformationListResult with the
 * parsed items. packData sends the source id and type, page size, start time and the current
 * account. The callback turns each sendMsgList entry into an InformationItemBean whose contents
 * come from its mpcontent array. Here success means status equals 1, and the result type is
 * declared in this class, so listeners subscribe to InformationListResult itself.
 */
package com.ixvelor.sfim.common.http.information;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

public class InformationListRequest extends AppSignedRequest {

    /**
     * Sent as a request parameter and also stamped onto every parsed item as its information id.
     */
    private String publicId;
    private String publicIdType;
    private String pageSize;
    private String sendTimeBegin;

    public InformationListRequest(String publicId, String publicIdType, String pageSize, String sendTimeBegin) {
        this.publicId = publicId;
        this.publicIdType = publicIdType;
        this.pageSize = pageSize;
        this.sendTimeBegin = sendTimeBegin;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/info/appGetInformation.do";
    }

    @Override
    public void packData() {
        super.packData();
        params.put("publicId", publicId);
        params.put("sendTimeBegin", sendTimeBegin);
        params.put("publicIdType", publicIdType);
        params.put("pageSize", pageSize);
        params.put("empCode", AccountManager.getAccount());
        mCallback = new InformationListCallback();
    }

    public class InformationListCallback extends HttpCallback{
        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Transport failures post a result with success false and no items list assigned.
            InformationListResult result = new InformationListResult();
            result.success = false;
            EventBus.getDefault().post(result);
        }

        @Override
        public void onSuccessInAsync(byte[] data) {
            String text = new String(data);
            InformationListResult result = new InformationListResult();
            try {
                JSONObject map = JSON.parseObject(text);
                // If the body parses to null, nothing is assigned and the result is still posted
                // in finally.
                if (map != null) {
                    String status = map.getString("status");
                    if (TextUtils.equals(status, "1")) {
                        result.success = true;
                        // data is parsed again from its string form, so it is read the same way
                        // whether the server sends a nested object or JSON-encoded text.
                        JSONObject jo = JSON.parseObject(map.getString("data"));
                        JSONArray array = jo.getJSONArray("sendMsgList");
                        // items is created before the array check, so a success reply without
                        // sendMsgList yields an empty list rather than null.
                        result.items = new ArrayList<InformationItemBean>();
                        if (array != null) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject msgJson = array.getJSONObject(i);
                                InformationItemBean item = new InformationItemBean();
                                item.setInforId(publicId);
                                item.setPubTime(String.valueOf(msgJson.getLong("grouppubtime")));
                                item.setArtistid(msgJson.getString("groupid"));
                                JSONArray contentArray = msgJson.getJSONArray("mpcontent");
                                List<InformationItemContentBean> list = new ArrayList<InformationItemContentBean>();
                                for (int j = 0; j < contentArray.size(); j++) {
                                    JSONObject contentJson = contentArray.getJSONObject(j);
                                    InformationItemContentBean content = new InformationItemContentBean();
                                    content.setIntro(contentJson.getString("intro"));
                                    content.setDetailurl(contentJson.getString("detailurl"));
                                    content.setTitle(contentJson.getString("title"));
                                    content.setArticleid(contentJson.getString("articleid"));
                                    content.setPicurl(contentJson.getString("picurl"));
                                    // pubtime is set only when present, so a missing value leaves
                                    // the content's time untouched instead of storing text.
                                    if (contentJson.getLong("pubtime") != null) {
                                        content.setPubtime(String.valueOf(contentJson.getLong("pubtime")));
                                    }
                                    content.setTextType(contentJson.getString("textType"));
                                    content.setPicurl2(contentJson.getString("picurl2"));
                                    content.setPicurl3(contentJson.getString("picurl3"));
                                    // canShare is read from the enclosing message, not the content
                                    // entry, so all contents of one message share the same value.
                                    content.setCanShared(msgJson.getString("canShare"));

                                    // A publish_status of 3 marks the content recalled. An empty
                                    // or missing status, or any other value such as 1, gives
                                    // false.
                                    String stat = contentJson.getString("publish_status");
                                    if (!StringUtil.isEmpty(stat)) {
                                        boolean recall = TextUtils.equals(stat,"3");
                                        content.setRecall(recall);
                                    } else{
                                        content.setRecall(false);
                                    }
                                    list.add(content);
                                }
                                item.setList(list);
                                // Messages whose mpcontent array is empty are left out of the
                                // result even though their item was built.
                                if (!list.isEmpty()) {
                                    result.items.add(item);
                                }
                            }
                        }
                    } else {
                        result.success = false;
                    }
                }
            } catch (Exception e) {
                // Any parse error marks the result failed. items may still hold the messages
                // parsed before the error.
                Logger2.error(InformationListRequest.class, "Exception", e);
                result.success = false;
            } finally {
                EventBus.getDefault().post(result);
            }
        }
    }

    /**
     * A non-static inner class, so each instance belongs to an InformationListRequest. Listeners
     * receive it on the EventBus by this type.
     */
    public class InformationListResult {
        public boolean success;
        public List<InformationItemBean> items;
    }
}
