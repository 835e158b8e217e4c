/*
 * Builds a paged request for the culture list endpoint and turns the JSON reply into a
 * DickOnlineDataEvent posted on the default EventBus. The constructor fixes the URL from the
 * current operator's KMS base. mCallback is assigned only in packData, after super.packData(). On
 * success the callback reads status, currentPage and totalSize, then hands the data array to
 * parseList. parseList builds one DickOnlineListBean per item and passes content blocks, praise
 * names and comments to three helpers. Every outcome (network failure, a status other than 1, or a
 * parse exception) ends in exactly one posted event.
 */
package com.ixvelor.sfim.common.http.request;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.dickonline.model.DickAudioBean;
import com.ixvelor.sfim.dickonline.model.DickOnlineCommentBean;
import com.ixvelor.sfim.dickonline.model.DickOnlineDataEvent;
import com.ixvelor.sfim.dickonline.model.DickOnlineListBean;
import com.ixvelor.sfim.dickonline.model.DickVideoBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Dick在线列表请求（分页）
 */
public class DickOnlineListRequest extends BaseHttpRequest {

    private static final String TAG = "d";

    /**
     * The page arguments are concatenated into the query unchecked, so (2, 20) yields
     * <kmsBase>/culture/list?startPage=2&pageSize=20. The base is read once here, so a later
     * change of CurrentOperatorHolder.current does not affect this request.
     */
    public DickOnlineListRequest(int pageNum, int pageSize) {
        mUrl = CurrentOperatorHolder.current.getKmsBase() + "/culture/list?" +
                "startPage=" + pageNum + "&pageSize=" + pageSize; // 加载第几页，页面数据条数
    }

    @Override
    public void packData() {
        super.packData();
        // Because this assignment comes after super.packData(), mCallback holds this callback once
        // packData returns, whatever the base call set.
        mCallback = callback;
    }

    /**
     * Field initializers run before the constructor body, so this is already non-null when
     * packData copies it.
     */
    HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(int errorNo, String strMsg) {
            LogUtil.error(TAG, "dick在线列表请求失败,errorNo=" + errorNo + " strMsg="+strMsg);
            // Failure events carry null data and zero page and total, so listeners can tell them
            // apart only by their status.
            EventBus.getDefault().post(new DickOnlineDataEvent(null, DickOnlineDataEvent.Status.FAILED, 0, 0));
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            // The bytes are decoded with the platform default charset.
            String result = new String(t);
            DickOnlineDataEvent event = new DickOnlineDataEvent();
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getIntValue("status");
                // Only status 1 counts as success. Any other value, including a missing key (which
                // getIntValue reads as 0), marks the event FAILED.
                if (code == 1) {
                    event.setStatus(DickOnlineDataEvent.Status.SUCCESS);
                    int pageNum = jsonObject.getIntValue("currentPage");
                    event.setCurrentPage(pageNum);
                    int total = jsonObject.getIntValue("totalSize");
                    event.setTotalSize(total);
                    JSONArray data = jsonObject.getJSONArray("data");
                    // If data is null or empty, parseList never calls setData, so a successful
                    // page can arrive with no list attached.
                    parseList(event, data);
                } else {
                    event.setStatus(DickOnlineDataEvent.Status.FAILED);
                    LogUtil.error(TAG, "dick在线列表请求失败,result="+result);
                }
            } catch (Exception e) {
                event.setStatus(DickOnlineDataEvent.Status.FAILED);
                LogUtil.error(TAG, "dick在线列表请求失败,result = " + result +"error="+Log.getStackTraceString(e));
            } finally {
                // Posting in finally guarantees one event per response even when parsing throws,
                // e.g. when an empty body makes parseObject return null and getIntValue then
                // fails.
                EventBus.getDefault().post(event);
            }
        }
    };

    /**
     * Keeps server order and attaches the list to the event only after every item is parsed. An
     * exception midway propagates to the callback's catch, and no partial list is set.
     */
    private void parseList(DickOnlineDataEvent event, JSONArray dataArr) {
        if (dataArr == null || dataArr.isEmpty()) {
            return;
        }

        ArrayList<DickOnlineListBean> dickOnlineListBeans = new ArrayList<>();
        for (int i = 0; i < dataArr.size(); i++) {
            DickOnlineListBean dickOnlineListBean = new DickOnlineListBean();
            JSONObject item = dataArr.getJSONObject(i);

            JSONArray contentSequence = item.getJSONArray("contentSequence");
            parseContentSequence(dickOnlineListBean, contentSequence);

            dickOnlineListBean.setId(item.getIntValue("id"));
            dickOnlineListBean.setTitle(item.getString("title"));
            dickOnlineListBean.setCreatorId(item.getString("createrId"));
            dickOnlineListBean.setCreaterName(item.getString("createrName"));
            String headImage = item.getString("createrHeadImage");
            // The relative head image path is joined to the current KMS image base with a /KMS/
            // segment, so a.jpg becomes <imgBase>/KMS/a.jpg.
            dickOnlineListBean.setCreaterHeadImage(CurrentOperatorHolder.current.getKmsImgBase() + "/KMS/" + headImage);
            dickOnlineListBean.setHasPraise(item.getIntValue("hasPraise"));
            dickOnlineListBean.setPraiseCount(item.getIntValue("praiseCount"));
            dickOnlineListBean.setReadCount(item.getIntValue("readCount"));
            dickOnlineListBean.setCommentCount(item.getIntValue("commentCount"));
            dickOnlineListBean.setCreateDate(item.getLong("createDate"));
            dickOnlineListBean.setLocation(item.getString("location"));
            // The flag is read as an int and stored as its decimal string, so a missing flag
            // becomes "0".
            dickOnlineListBean.setCommentFlag(String.valueOf(item.getIntValue("commentFlag")));

            parsePraisePersons(dickOnlineListBean, item.getString("praisePersonNames"));
            parseComments(dickOnlineListBean, item.getJSONArray("comment"));

            dickOnlineListBeans.add(dickOnlineListBean);
        }
        event.setData(dickOnlineListBeans);
    }

    /**
     * Sorts each block by its type into text, image, audio or video lists, creating each list on
     * first use. A bean with no blocks of a kind keeps that list null. Blocks with another type or
     * an empty text/src are skipped. A block with no type makes type.equals throw, which aborts
     * the parse of the whole page.
     */
    private void parseContentSequence(DickOnlineListBean dickOnlineListBean, JSONArray sequenceArr) {
        if (sequenceArr == null || sequenceArr.isEmpty()) {
            return;
        }
        for (int i = 0; i < sequenceArr.size(); i++) {
            JSONObject item = sequenceArr.getJSONObject(i);
            String type = item.getString("type");
            if (type.equals("text") && !TextUtils.isEmpty(item.getString("text"))) {
                if (dickOnlineListBean.textList == null) {
                    dickOnlineListBean.textList = new ArrayList<>();
                }
                dickOnlineListBean.textList.add(item.getString("text"));
            } else if (type.equals("image") && !TextUtils.isEmpty(item.getString("src"))) {
                if (dickOnlineListBean.imageList == null) {
                    dickOnlineListBean.imageList = new ArrayList<>();
                }
                dickOnlineListBean.imageList.add(CurrentOperatorHolder.current.getKmsImgBase() + "/KMS/" + item.getString("src"));
            } else if (type.equals("audio") && !TextUtils.isEmpty(item.getString("src"))) {
                if (dickOnlineListBean.audioList == null) {
                    dickOnlineListBean.audioList = new ArrayList<>();
                }
                // Audio and video keep the raw extend string next to a media URL built the same
                // way as image URLs.
                DickAudioBean dickAudioBean = new DickAudioBean(CurrentOperatorHolder.current.getKmsImgBase() + "/KMS/" + item.getString("src"),item.getString("extend"));
                dickOnlineListBean.audioList.add(dickAudioBean);
            } else if (type.equals("video") && !TextUtils.isEmpty(item.getString("src"))) {
                if (dickOnlineListBean.videoList == null) {
                    dickOnlineListBean.videoList = new ArrayList<>();
                }
                DickVideoBean dickAudioBean = new DickVideoBean(CurrentOperatorHolder.current.getKmsImgBase() + "/KMS/" + item.getString("src"),item.getString("extend"));
                dickOnlineListBean.videoList.add(dickAudioBean);
            }
        }
    }

    /**
     * Appends the comma-separated names to praisePersons. For example, "a,b,,c" adds a, b, an
     * empty string and c, because String.split drops only trailing empty strings.
     */
    private void parsePraisePersons(DickOnlineListBean dickOnlineListBean, String praisePersonNames) {
        if (TextUtils.isEmpty(praisePersonNames)) {
            return;
        }
        String[] split = praisePersonNames.split(",");
        // split never returns null here, but a string made only of commas, such as ",,", splits to
        // an empty array and is ignored.
        if (split == null || split.length == 0) {
            return;
        }
        if (dickOnlineListBean.praisePersons == null) {
            dickOnlineListBean.praisePersons = new ArrayList<>();
        }

        for (int i = 0; i < split.length; i++) {
            dickOnlineListBean.praisePersons.add(split[i]);
        }
    }


    /**
     * Creates a fresh commentList on every call. Comment head images are stored as sent, without
     * the KMS prefix that parseList adds to the item's own head image. A missing createDate
     * becomes 0 through getLongValue.
     */
    private static void parseComments(DickOnlineListBean dickOnlineListBean, JSONArray data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        dickOnlineListBean.commentList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            DickOnlineCommentBean commentBean = new DickOnlineCommentBean();
            commentBean.setId(item.getIntValue("id"));
            commentBean.setCreateDate(item.getLongValue("createDate"));
            commentBean.setContent(item.getString("content"));
            commentBean.setCreatorHeadImage(item.getString("createrHeadImage"));
            commentBean.setCreatorId(item.getString("createrId"));
            commentBean.setCreatorName(item.getString("createrName"));
            commentBean.setReceiverId(item.getString("receiverId"));
            commentBean.setReceiverName(item.getString("receiverName"));

            dickOnlineListBean.commentList.add(commentBean);
        }
    }

}
