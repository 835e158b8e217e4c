/*
 * Fetches one page of the user's favorites, optionally filtered by keyword, and turns each entry
 * into a list item. packData encrypts the paging and keyword parameters; ListCallback decrypts the
 * reply, reads the page totals and passes each entry of the collects array to parseFavorItem. That
 * method dispatches on favorType to a per-type parser, and each parser fills a bean from the
 * common fields and a nested params JSON string. Entries that cannot be parsed become null and are
 * dropped. Every outcome is posted as a FavorListEvent carrying curPage and requestId, so
 * subscribers can match the answer to the request.
 */
package com.ixvelor.sfim.common.http.favorite.collect;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.account.AesHelper;
import com.ixvelor.sfim.common.eventbus.favor.FavorListEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.favor.bean.FavorArticleBean;
import com.ixvelor.sfim.favor.bean.FavorAudioBean;
import com.ixvelor.sfim.favor.bean.FavorChatLogBean;
import com.ixvelor.sfim.favor.bean.FavorPictureBean;
import com.ixvelor.sfim.favor.bean.FavorSubscriptionBean;
import com.ixvelor.sfim.favor.bean.FavorSummaryBean;
import com.ixvelor.sfim.favor.bean.FavorTextBean;
import com.ixvelor.sfim.favor.item.AbsFavorItem;
import com.ixvelor.sfim.favor.item.FavorDataItem;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.extension.DefaultCustomAttachment;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.util.Logger2;

public class FavorListRequest extends BaseHttpRequest {
    private int curPage;
    private int pageCount;
    private String keyWord;
    /**
     * Returned unchanged as event.type; the request never sends it to the server.
     */
    private int requestId;

    public FavorListRequest(
            int curPage,
            int pageCount,
            String keyWord,
            int requestId
    ) {
        this.curPage = curPage;
        this.pageCount = pageCount;
        this.keyWord = keyWord;
        this.requestId = requestId;
        mUrl = CurrentOperatorHolder.current.getSfBaseServer() + "/sfimecsusts/listCollectAES";
    }

    /**
     * 解析收藏数据
     * 1 文本
     * 2 语音
     * 3 图片
     * 4/8 文章
     * 5 公众号
     * 6 摘要
     * 7 聊天记录
     */
    private AbsFavorItem parseFavorItem(JSONObject json) {
        // Returns null for a missing entry, a missing or unknown favorType, or any parser
        // exception, and the caller skips all of these.
        if (json == null) {
            return null;
        }
        try {
            if (!json.containsKey("favorType")) {
                return null;
            }
            // getString also turns a numeric favorType into its text, so 4 and "4" both reach the
            // article case. A present but null value makes the switch throw, which the catch below
            // turns into null.
            String type = json.getString("favorType");
            switch (type) {
                case "1":
                    return parseTextFavor(json);

                case "2":
                    return parseAudioFavor(json);

                case "3":
                    return parsePictureFavor(json);

                // Types 8 and 4 share one parser, so the two are told apart only by the favorType
                // stored on the bean.
                case "8":
                case "4":
                    return parseArticleFavor(json);

                case "5":
                    return parseSubscriptionFavor(json);

                case "6":
                    return parseSummaryFavor(json);

                case "7":
                    return parseChatLogFavor(json);

                default:
                    return null;
            }
        } catch (Exception e) {
            Log.e("parseFavoriteData", Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * 获取好友头像
     */
    private static String getAvatarUrl(String account) {
        return AccountManager.getAccountIcon(account);
    }

    /**
     * 解析合并转发项目
     */
    private static List<MergeItemBase> parseMergeItems(JSONArray jsonArray) {
        // Never returns null: a missing or empty array gives an empty list, which
        // parseChatLogFavor treats as having no messages.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return new ArrayList<>();
        }
        List<MergeItemBase> items = new ArrayList<>();
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            MergeItemBase item = parseMergeItem(jsonArray.getJSONObject(i));
            // Null elements of the array are skipped, so the list can be shorter than the array.
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 解析合并转发中的单条消息
     */
    private static MergeItemBase parseMergeItem(JSONObject item) {
        if (item == null) {
            return null;
        }
        MergeItemBase mergeItem = new MergeItemBase();
        // The sender's id is also used as the session id, so a record is shown as belonging to its
        // sender's session.
        mergeItem.setFromAccount(item.getString("from_id"));
        mergeItem.setMsgType(MessageHelper.toMsgType(item.getIntValue("msg_type")));
        mergeItem.setContent(item.getString("msg_body"));
        mergeItem.setTime(item.getLongValue("time"));
        // Status and attachment state are fixed to success and transferred, whatever the record
        // says.
        mergeItem.setStatus(MsgStatusEnum.success);
        // session id
        mergeItem.setSessionId(item.getString("from_id"));
        // Uuid is set only when client_msg_id is present, so records without it keep the bean's
        // default.
        if (item.containsKey("client_msg_id")) {
            mergeItem.setUuid(item.getString("client_msg_id"));
        }
        // session type
        SessionTypeEnum sessionTypeEnum = SessionTypeEnum.None;
        if (item.containsKey("to_type")) {
            sessionTypeEnum = MessageHelper.toSessionType(item.getIntValue("to_type"));
        }
        mergeItem.setSessionType(sessionTypeEnum);
        mergeItem.setAttachStatus(AttachStatusEnum.transferred);
        parseAttachment(item, mergeItem);
        return mergeItem;
    }

    private static void parseAttachment(JSONObject item, MergeItemBase message) {
        if (item == null) {
            return;
        }
        // attachment
        MsgTypeEnum msgType = MessageHelper.toMsgType(item.getIntValue("msg_type"));
        String attachJson = item.getString("msg_attach");
        if (attachJson == null) {
            return;
        }
        // attachment
        if (msgType == MsgTypeEnum.audio) {
            AudioAttachment audioAttachment = new AudioAttachment(attachJson);
            message.setAttachment(audioAttachment);
        }
        if (msgType == MsgTypeEnum.custom) {
            DefaultCustomAttachment customAttachment = new DefaultCustomAttachment();
            // Custom attachments are not built directly; DefaultCustomAttachment picks the
            // concrete class from the attach JSON.
            message.setAttachment(customAttachment.getAttachmentByType(attachJson));
        }
        if (msgType == MsgTypeEnum.image) {
            ImageAttachment imageAttachment = new ImageAttachment(attachJson);
            message.setAttachment(imageAttachment);
        }
        if (msgType == MsgTypeEnum.location) {
            LocationAttachment locationAttachment = new LocationAttachment(attachJson);
            message.setAttachment(locationAttachment);
        }
    }

    /**
     * 解析文本收藏
     */
    private static AbsFavorItem parseTextFavor(JSONObject json) {
        if (json == null) {
            return null;
        }
        // 创建数据
        FavorTextBean item = new FavorTextBean();
        item.setFavorId(json.getString("favorId"));
        item.setFavorType(json.getString("favorType"));
        item.setFavorDate(json.getLongValue("favorDate"));
        item.setContentId(json.getString("contentId"));
        item.setClientType(json.getString("clientType"));
        item.setSourceType(json.getString("sourceType"));
        // params
        JSONObject params = JSON.parseObject(json.getString("params"));
        if (params == null) {
            return null;
        }
        String account = params.getString("fromAccount");
        // The message id is taken from contentId, so both fields hold the same value.
        item.setMessageId(json.getString("contentId"));
        item.setMessageFromAccount(account);
        item.setHeadAvatarUrl(getAvatarUrl(account));
        // The display name comes from the local buddy cache and may be empty for an unknown
        // account.
        item.setHeadName(BuddyManager.getInstance().getDisplayNameOrEmpty(account));
        item.setTextContent(params.getString("textContent"));
        // 封装数据结构
        return new FavorDataItem(item);
    }

    /**
     * 解析图片收藏
     */
    private AbsFavorItem parsePictureFavor(JSONObject json) {
        if (json == null) {
            return null;
        }
        // 创建数据
        FavorPictureBean item = new FavorPictureBean();
        item.setFavorId(json.getString("favorId"));
        item.setFavorType(json.getString("favorType"));
        item.setFavorDate(json.getLongValue("favorDate"));
        item.setContentId(json.getString("contentId"));
        item.setClientType(json.getString("clientType"));
        item.setSourceType(json.getString("sourceType"));
        // params
        JSONObject params = JSON.parseObject(json.getString("params"));
        if (params == null) {
            return null;
        }
        String account;
        // Only source type "1" names a sender in fromAccount and gets a message id. Any other
        // value, including null, shows the logged-in user as owner and leaves the message id
        // unset.
        if (TextUtils.equals("1", item.getSourceType())) {
            account = params.getString("fromAccount");
            item.setMessageId(json.getString("contentId"));
        } else {
            account = AccountManager.getAccount();
        }
        item.setMessageFromAccount(account);
        item.setHeadAvatarUrl(getAvatarUrl(account));
        item.setHeadName(BuddyManager.getInstance().getDisplayNameOrEmpty(account));
        item.setPictureUrl(params.getString("pictureUrl"));
        // 封装数据结构
        return new FavorDataItem(item);
    }

    /**
     * 解析语音收藏
     */
    private static AbsFavorItem parseAudioFavor(JSONObject json) {
        if (json == null) {
            return null;
        }
        // 创建数据
        FavorAudioBean item = new FavorAudioBean();
        item.setFavorId(json.getString("favorId"));
        item.setFavorType(json.getString("favorType"));
        item.setFavorDate(json.getLongValue("favorDate"));
        item.setContentId(json.getString("contentId"));
        item.setClientType(json.getString("clientType"));
        item.setSourceType(json.getString("sourceType"));
        // params
        JSONObject params = JSON.parseObject(json.getString("params"));
        if (params == null) {
            return null;
        }
        String account = params.getString("fromAccount");
        item.setMessageId(json.getString("contentId"));
        item.setMessageFromAccount(account);
        item.setHeadAvatarUrl(getAvatarUrl(account));
        item.setHeadName(BuddyManager.getInstance().getDisplayNameOrEmpty(account));
        // getLongValue gives 0 when audioLength is missing, so such an item shows a zero length
        // rather than being dropped.
        item.setAudioLength(params.getLongValue("audioLength"));
        item.setAudioUrl(params.getString("audioUrl"));
        // 封装数据结构
        return new FavorDataItem(item);
    }

    /**
     * 解析文章收藏，按来源类型取头像与名称
     */
    private AbsFavorItem parseArticleFavor(JSONObject json) {
        if (json == null) {
            return null;
        }
        // 创建数据
        FavorArticleBean item = new FavorArticleBean();
        item.setFavorId(json.getString("favorId"));
        item.setFavorType(json.getString("favorType"));
        item.setFavorDate(json.getLongValue("favorDate"));
        item.setContentId(json.getString("contentId"));
        item.setClientType(json.getString("clientType"));
        item.setSourceType(json.getString("sourceType"));
        // params
        JSONObject params = JSON.parseObject(json.getString("params"));
        if (params == null) {
            return null;
        }
        // 判断来源类型
        if (TextUtils.equals("1", item.getSourceType())) {
            String account = params.getString("fromAccount");
            item.setHeadAvatarUrl(getAvatarUrl(account));
            item.setHeadName(BuddyManager.getInstance().getDisplayNameOrEmpty(account));
        } else {
            String sourceId = params.getString("sourceId");
            if (TextUtils.isEmpty(sourceId)) {
                return null;
            }
            String sourceAvatar = params.getString("sourceAvatar");
            String sourceName = params.getString("sourceName");
            // The avatar is looked up locally only when the server sent none. A CHANNEL source
            // takes the news center's image instead of its own. An unknown sourceId leaves the
            // avatar empty.
            if (TextUtils.isEmpty(sourceAvatar)) {
                InformationBean information = MessageStore.getInstance(NimApplication.getInstance()).getInformation(sourceId);
                if (information != null) {
                    if (information.getType() != null && InformationBean.InformationType.CHANNEL == information.getType()) {
                        sourceAvatar = MessageStore.getInstance(NimApplication.getInstance()).getNewsCenterInformation().getHeadImgUrl();
                    } else {
                        sourceAvatar = information.getHeadImgUrl();
                    }
                }
            }
            item.setHeadAvatarUrl(sourceAvatar);
            item.setHeadName(sourceName);
            item.setSourceId(sourceId);
            item.setSourceName(sourceName);
        }
        item.setArticleUrl(params.getString("articleUrl"));
        item.setArticleThumb(params.getString("articleThumb"));
        item.setArticleTitle(params.getString("articleTitle"));
        item.setArticleId(params.getString("articleId"));
        item.setArticleIntro(params.getString("articleIntro"));
        // canShare
        if (params.containsKey("canShare")) {
            item.setCanShare(params.getString("canShare"));
        }
        // 封装数据结构
        return new FavorDataItem(item);
    }

    /**
     * 解析公众号收藏
     */
    private static AbsFavorItem parseSubscriptionFavor(JSONObject json) {
        if (json == null) {
            return null;
        }
        // 创建数据
        FavorSubscriptionBean item = new FavorSubscriptionBean();
        item.setFavorId(json.getString("favorId"));
        item.setFavorType(json.getString("favorType"));
        item.setFavorDate(json.getLongValue("favorDate"));
        item.setContentId(json.getString("contentId"));
        item.setClientType(json.getString("clientType"));
        item.setSourceType(json.getString("sourceType"));
        // params
        JSONObject params = JSON.parseObject(json.getString("params"));
        if (params == null) {
            return null;
        }
        String account = params.getString("fromAccount");
        item.setMessageId(json.getString("contentId"));
        item.setMessageFromAccount(account);
        // The header shows the account that was favorited, while the source avatar, name and id
        // are stored separately for the item body.
        item.setHeadAvatarUrl(getAvatarUrl(account));
        item.setHeadName(BuddyManager.getInstance().getDisplayNameOrEmpty(account));
        item.setSourceAvatarUrl(params.getString("sourceAvatar"));
        item.setSourceName(params.getString("sourceName"));
        item.setSourceId(params.getString("sourceId"));
        // 封装数据结构
        return new FavorDataItem(item);
    }

    /**
     * 解析摘要收藏
     */
    private static AbsFavorItem parseSummaryFavor(JSONObject json) {
        if (json == null) {
            return null;
        }
        // 创建数据
        FavorSummaryBean item = new FavorSummaryBean();
        item.setFavorId(json.getString("favorId"));
        item.setFavorType(json.getString("favorType"));
        item.setFavorDate(json.getLongValue("favorDate"));
        item.setContentId(json.getString("contentId"));
        item.setClientType(json.getString("clientType"));
        item.setSourceType(json.getString("sourceType"));
        // params
        JSONObject params = JSON.parseObject(json.getString("params"));
        if (params == null) {
            return null;
        }
        String account = params.getString("fromAccount");
        item.setMessageId(json.getString("contentId"));
        item.setMessageFromAccount(account);
        item.setHeadAvatarUrl(getAvatarUrl(account));
        item.setHeadName(BuddyManager.getInstance().getDisplayNameOrEmpty(account));
        item.setMeetingId(params.getString("meetingId"));
        item.setMeetingTitle(params.getString("meetingTitle"));
        item.setMeetingStartTime(params.getString("meetingStartTime"));
        // summaryType
        if (params.containsKey("summaryType")) {
            item.setSummaryType(params.getString("summaryType"));
        }
        // 封装数据结构
        return new FavorDataItem(item);
    }

    /**
     * 解析聊天记录收藏
     */
    private AbsFavorItem parseChatLogFavor(JSONObject json) {
        if (json == null) {
            return null;
        }
        // 创建数据
        FavorChatLogBean item = new FavorChatLogBean();
        // The try covers the whole parse. An exception midway is logged, and the method still
        // returns an item with the fields filled up to that point. The null returns inside the try
        // drop the entry.
        try {
            item.setFavorId(json.getString("favorId"));
            item.setFavorType(json.getString("favorType"));
            item.setFavorDate(json.getLongValue("favorDate"));
            item.setContentId(json.getString("contentId"));
            item.setClientType(json.getString("clientType"));
            item.setSourceType(json.getString("sourceType"));
            // params
            JSONObject params = JSON.parseObject(json.getString("params"));
            if (params == null) {
                return null;
            }
            // 访问参数
            String account = params.getString("fromAccount");
            item.setMessageId(json.getString("contentId"));
            item.setMessageFromAccount(account);
            // getIntValue gives 0 when sessionType is missing, so that value never matches the
            // team check below.
            int sessionType = params.getIntValue("sessionType");
            item.setMessageSessionType(sessionType);
            String receiveId = params.getString("receiveId");
            item.setMessageReceiveId(receiveId);
            String msgTitle = params.getString("msgTitle");
            // 构建消息内容
            JSONArray contentList = params.getJSONArray("contentList");
            List<MergeItemBase> messages = parseMergeItems(contentList);
            if (messages == null) {
                return null;
            }
            // A chat log with no parseable messages is dropped instead of being shown empty.
            if (messages.isEmpty()) {
                return null;
            }
            MergedMsgBean itemBean = new MergedMsgBean(msgTitle, messages, true, true);
            item.setChatLogData(itemBean);
            // Collect way "1" shows the original sender in the header. Every other value,
            // including a missing one, is stored as "2", and the header then shows the
            // conversation the log came from.
            if (TextUtils.equals("1", params.getString("chatlogCollectWay"))) {
                item.setHeadAvatarUrl(getAvatarUrl(account));
                item.setHeadName(BuddyManager.getInstance().getDisplayNameOrEmpty(account));
                item.setChatLogCollectWay("1");
            } else {
                item.setChatLogCollectWay("2");
                // For a team session the header uses the team avatar and the message title.
                // Otherwise it uses the receiving account's avatar and name.
                if (item.getMessageSessionType() == SessionTypeEnum.Team.getValue()) {
                    // 群消息
                    String teamAvatarUrl = params.getString("teamAvatarUrl");
                    item.setTeamAvatarUrl(teamAvatarUrl);
                    item.setHeadAvatarUrl(teamAvatarUrl);
                    item.setHeadName(msgTitle);
                    item.setShowTeamAvatar(true);
                } else {
                    item.setHeadAvatarUrl(getAvatarUrl(receiveId));
                    item.setHeadName(BuddyManager.getInstance().getDisplayNameOrEmpty(receiveId));
                }
            }
        } catch (Exception e) {
            LogUtil.error("parseChatLogFavor", Log.getStackTraceString(e));
        }
        // 封装数据结构
        return new FavorDataItem(item);
    }

    @Override
    public void packData() {
        super.packData();
        //自定义参数
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("favorAccount", AccountManager.getAccount());
        // By fastjson's default settings a null keyWord is left out of the serialized JSON, so no
        // keyword filter is sent.
        jsonParams.put("curPage", Integer.valueOf(curPage));
        jsonParams.put("pageCount", Integer.valueOf(pageCount));
        jsonParams.put("keyWord", keyWord);
        jsonParams.put("companyId", AccountManager.getCurrentCompanyId());
        params.putJsonParams(AesHelper.encryptFirstKey(jsonParams.toJSONString()));
        mMethod = 1;
        mContentType = 1;
        mCallback = new ListCallback();
    }

    public class ListCallback extends com.kymjs.rxvolley.client.HttpCallback {

        @Override
        public void onFailure(int errorNo, String msg) {
            // errorNo is only logged and is not passed on in the event.
            Logger2.info(FavorListRequest.class, "-----errorNo: " + errorNo + "   msg: " + msg);
            FavorListEvent event = new FavorListEvent();
            event.success = false;
            event.page = curPage;
            // The failure message travels in the keyword field, and pageSize, total and items are
            // left unset.
            event.keyword = msg;
            event.type = requestId;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] response) {
            String source = new String(response);
            source = AesHelper.decryptFirstKey(source);
            FavorListEvent event = new FavorListEvent();
            try {
                JSONObject body = JSON.parseObject(source);
                if (body.getIntValue("msgCode") == 200) {
                    // 成功
                    event.success = true;
                    // If the body object is missing, the next line throws. The catch then resets
                    // success to false, even though it was set to true above.
                    JSONObject favoriteData = body.getJSONObject("body");
                    // pageSize receives the total number of pages, not the page length, and total
                    // receives the row count.
                    event.pageSize = favoriteData.getIntValue("totalPages");
                    event.total = favoriteData.getIntValue("totalRows");
                    // 解析数据
                    JSONArray itemList = favoriteData.getJSONArray("collects");
                    // items is created only when collects has entries, so an empty page leaves it
                    // at the event's default.
                    if (itemList != null && !itemList.isEmpty()) {
                        event.items = new ArrayList<>();
                        for (int i = 0; i < itemList.size(); i++) {
                            JSONObject item = itemList.getJSONObject(i);
                            AbsFavorItem favorItem = parseFavorItem(item);
                            // Entries that fail to parse are skipped. For example, three collects
                            // where one has favorType "9" give two items.
                            if (favorItem != null) {
                                event.items.add(favorItem);
                            }
                        }
                    }
                } else {
                    // 失败
                    event.success = false;
                }
            } catch (Exception e) {
                Logger2.error(FavorListRequest.class, "Exception", e);
                // An exception thrown while walking the array also resets success to false, even
                // if some items were already added.
                event.success = false;
            } finally {
                // page and type are filled in on every path here, so subscribers can always match
                // the event to its request.
                event.page = curPage;
                event.type = requestId;
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }
}
