/*
 * Turns a saved favorite into an instant message for a chosen contact or group, and also packs
 * merged chat items into JSON and stores avatar URLs for each team. parseFavorData picks a builder
 * by the runtime type of the favorite. Each builder takes the session ID from the contact's
 * account and the session type from the contact, then calls the messaging SDK's MessageBuilder.
 * Text, picture and audio favorites become the SDK's own text, image and audio messages. Article,
 * subscription, meeting summary and chat log favorites become custom messages that carry an
 * attachment object. Nothing here sends the message: callers get it back, or get null.
 */
package com.ixvelor.sfim.favor;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.favor.bean.FavorArticleBean;
import com.ixvelor.sfim.favor.bean.FavorAudioBean;
import com.ixvelor.sfim.favor.bean.FavorChatLogBean;
import com.ixvelor.sfim.favor.bean.FavorPictureBean;
import com.ixvelor.sfim.favor.bean.FavorStrategy;
import com.ixvelor.sfim.favor.bean.FavorSubscriptionBean;
import com.ixvelor.sfim.favor.bean.FavorSummaryBean;
import com.ixvelor.sfim.favor.bean.FavorTextBean;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import com.ixvelor.sfim.session.model.extension.MeetingSummaryAttachment;
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.io.File;
import java.util.List;

public class FavorUtil {
    /**
     * Returns null when either argument is null, or when the favorite matches none of the seven
     * bean types checked below. Callers must handle a null result before using the message.
     */
    public static IMMessage parseFavorData(FavorStrategy data, SelectorBean contactData) {
        if (data == null || contactData == null) {
            return null;
        }


        if (data instanceof FavorTextBean) {
            return parseTextData((FavorTextBean) data, contactData);
        }

        if (data instanceof FavorPictureBean) {
            return parsePictureData((FavorPictureBean) data, contactData);
        }

        if (data instanceof FavorAudioBean) {
            return parseAudioData((FavorAudioBean) data, contactData);
        }

        if (data instanceof FavorArticleBean) {
            return parseArticleData((FavorArticleBean) data, contactData);
        }

        if (data instanceof FavorSubscriptionBean) {
            return parseSubscriptionData((FavorSubscriptionBean) data, contactData);
        }

        if (data instanceof FavorSummaryBean) {
            return parseSummaryData((FavorSummaryBean) data, contactData);
        }
        if (data instanceof FavorChatLogBean) {
            return parseChatlogData((FavorChatLogBean) data, contactData);
        }
        return null;
    }

    public static IMMessage parseChatlogData(FavorChatLogBean data, SelectorBean contactData) {
        if (data == null || contactData == null) {
            return null;
        }

        String sessionId = contactData.getAccount();
        SessionTypeEnum sessionType = contactData.getSessionType();


        // The stored chat log data is handed to the attachment as a whole. No fields are copied
        // out of it, unlike the summary and information builders below.
        MergedMsgAttarchment attachment = new MergedMsgAttarchment(data.getChatLogData());
        return MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);

    }

    public static IMMessage parseSummaryData(FavorSummaryBean data, SelectorBean contactData) {
        if (data == null || contactData == null) {
            return null;
        }

        String sessionId = contactData.getAccount();
        SessionTypeEnum sessionType = contactData.getSessionType();

        // Only four fields of the favorite are copied into the summary bean: title, start time,
        // meeting ID and summary type. Any other field of the new bean keeps its default.
        MeetingSummaryBean summaryBean = new MeetingSummaryBean();
        summaryBean.setMeetingName(data.getMeetingTitle());
        summaryBean.setMeetingTime(data.getMeetingStartTime());
        summaryBean.setMeetingId(data.getMeetingId());
        summaryBean.setSummaryType(data.getSummaryType());

        MeetingSummaryAttachment summaryAttachment = new MeetingSummaryAttachment(summaryBean);

        return MessageBuilder.createCustomMessage(sessionId, sessionType, summaryAttachment);
    }

    public static IMMessage parseSubscriptionData(FavorSubscriptionBean data, SelectorBean contactData) {
        if (data == null || contactData == null) {
            return null;
        }

        String sessionId = contactData.getAccount();
        SessionTypeEnum sessionType = contactData.getSessionType();


        // A subscription card reuses the information attachment bean. The source name fills both
        // the title and the description, and the type tag is "subscribe". The article-only fields
        // are set to empty strings rather than left unset. Unlike parseArticleData, the share flag
        // is not set here.
        InfoAttachBean businessBean = new InfoAttachBean();
        businessBean.setTitle(data.getSourceName());
        businessBean.setDescribe(data.getSourceName());
        businessBean.setImageUrl(data.getSourceAvatarUrl());
        businessBean.setType("subscribe");
        businessBean.setContentUrl("");
        businessBean.setSubId(data.getSourceId());
        businessBean.setContentTitle("");
        businessBean.setArticleId("");
        InformationAttachment attachment = new InformationAttachment(businessBean);

        return MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);
    }

    public static IMMessage parseArticleData(FavorArticleBean data, SelectorBean contactData) {
        if (data == null || contactData == null) {
            return null;
        }
        String sessionId = contactData.getAccount();
        SessionTypeEnum sessionType = contactData.getSessionType();


        InfoAttachBean businessBean = new InfoAttachBean();
        businessBean.setTitle(data.getSourceName());
        businessBean.setDescribe(data.getArticleIntro());
        businessBean.setImageUrl(data.getArticleThumb());
        // This "essay" tag is what tells an article attachment apart from a subscription card,
        // since both use the same bean class.
        businessBean.setType("essay");
        businessBean.setContentUrl(data.getArticleUrl());
        businessBean.setSubId(data.getSourceId());
        businessBean.setContentTitle(data.getArticleTitle());
        businessBean.setArticleId(data.getArticleId());
        businessBean.setCanShare(data.getCanShare());
        InformationAttachment attachment = new InformationAttachment(businessBean);

        return MessageBuilder.createCustomMessage(sessionId, sessionType, attachment);
    }

    public static IMMessage parseAudioData(FavorAudioBean data, SelectorBean contactData) {
        if (data == null || contactData == null) {
            return null;
        }
        String sessionId = contactData.getAccount();
        SessionTypeEnum sessionType = contactData.getSessionType();
        // The audio comes from a file path on the device, not from a URL. The path must be
        // non-null, because new File throws NullPointerException on null. The stored length is
        // passed as the duration.
        String audioUrl = data.getAudioLocalPath();
        long audioDuration = data.getAudioLength();
        return MessageBuilder.createAudioMessage(sessionId, sessionType, new File(audioUrl), audioDuration);
    }

    public static IMMessage parsePictureData(FavorPictureBean data, SelectorBean contactData) {
        if (data == null || contactData == null) {
            return null;
        }
        String sessionId = contactData.getAccount();
        SessionTypeEnum sessionType = contactData.getSessionType();
        // As with audio, the image is read from its local path, and a null path makes the File
        // constructor throw.
        String imageUrl = data.getPictureLocalPath();


        return MessageBuilder.createImageMessage(sessionId, sessionType, new File(imageUrl));
    }

    public static IMMessage parseTextData(FavorTextBean data, SelectorBean contactData) {
        if (data == null || contactData == null) {
            return null;
        }

        String sessionId = contactData.getAccount();
        SessionTypeEnum sessionType = contactData.getSessionType();

        return MessageBuilder.createTextMessage(
                sessionId, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
                sessionType, // 聊天类型，单聊或群组
                data.getTextContent() // 文本内容
        );
    }

    /**
     * Keeps the order of msgList. An empty list gives an empty array, and a null list throws when
     * the loop starts.
     */
    public static JSONArray packMsgList(List<MergeItemBase> msgList) {
        JSONArray array = new JSONArray();
        for (MergeItemBase msg : msgList) {
            array.add(packItem(msg));
        }
        return array;
    }

    /**
     * Writes seven fixed keys for every item, storing the enum fields as the numbers returned by
     * getValue. "msg_attach" is added only when the item has an attachment, so readers must treat
     * that key as optional.
     */
    public static JSONObject packItem(MergeItemBase item) {
        JSONObject object = new JSONObject();
        object.put("from_id", item.getFromAccount());
        object.put("msg_type", item.getMsgType().getValue());
        object.put("msg_body", item.getContent());
        object.put("time", item.getTime());
        object.put("to_type", item.getSessionType().getValue());
        object.put("log_status", item.getStatus().getValue());
        object.put("client_msg_id", item.getUuid());
        if (item.getAttachment() != null) {
            object.put("msg_attach", item.getAttachment().toJson(true));
        }
        return object;
    }

    /**
     * This method and getTeamAvatarUrlByTeamId build the same string from the current account plus
     * a fixed suffix and pair it with teamId. The two must stay in step for a saved URL to be read
     * back.
     */
    public static void saveTeamAvatarUrl(Context context, String teamId, String url){
        PreferenceUtil.putString(context, AccountManager.getAccount()+"groupavatar_transparent",teamId, url);
    }
    public static String getTeamAvatarUrlByTeamId(Context context, String teamId){
        String url = PreferenceUtil.getString(context, AccountManager.getAccount()+"groupavatar_transparent",teamId);
        // A missing entry comes back as an empty string, never as null.
        return url == null ? "" : url;
    }


}
