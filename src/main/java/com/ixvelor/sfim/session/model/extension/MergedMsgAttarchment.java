/*
 * Serializes a merged forward message, held as a MergedMsgBean of a title and a list of
 * MergeItemBase entries, to and from a JSON body. packData walks the list through packItem,
 * writing each entry's sender, numeric message type, body, time, session type, status, client id
 * and, when there is one, its attachment's JSON. parseData reverses this through parseMsgList and
 * parseItem, rebuilding a typed attachment from each entry's message type. The four capability
 * checks each return true.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并转发消息
 */
public class MergedMsgAttarchment extends CustomAttachment {

    /**
     * Set by the bean constructor or by parseData; after the no-arg constructor it stays null
     * until parseData runs, so packData and getMsgBean need one of those first.
     */
    private MergedMsgBean msgBean;

    public MergedMsgAttarchment() {
        // Passes 113 to the CustomAttachment constructor, the same value the bean constructor
        // passes.
        super(113);
    }

    public MergedMsgAttarchment(MergedMsgBean bean) {
        super(113);
        this.msgBean = bean;
    }

    @Override
    protected void parseData(JSONObject data) {
        String title=data.getString("msgTitle");
        JSONArray array=data.getJSONArray("contentList");
        List<MergeItemBase> list=parseMsgList(array);
        // The two true flags go to MergedMsgBean's constructor unchanged. A missing title gives
        // null, and a missing contentList gives an empty list rather than null.
        msgBean=new MergedMsgBean(title,list,true,true);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("msgTitle",msgBean.getTitle());
        // The content list must be non-null; each item becomes one JSON object, in list order.
        data.put("contentList",packMsgList(msgBean.getContent()));
        return data;
    }

        private JSONArray packMsgList(List<MergeItemBase> list){
            JSONArray array=new JSONArray();
            for (MergeItemBase base:list){
                array.add(packItem(base));
            }
            return array;
        }
        /**
         * Null entries are skipped because parseItem returns null for them, so the result can be
         * shorter than the array; a null array gives an empty list.
         */
        private List<MergeItemBase> parseMsgList(JSONArray array){
            List<MergeItemBase> list=new ArrayList<>();
            if (array!=null){
                int length=array.size();
                for (int i=0;i<length;i++){
                    MergeItemBase item=parseItem(array.getJSONObject(i));
                    if (item!=null){
                        list.add(item);
                    }
                }
            }
            return list;
        }

        /**
         * Enum fields are written through getValue(), which parseItem maps back with getMsgType
         * and getSessionType. The msg_attach key is written only when an attachment exists, so
         * plain text items have no such key.
         */
        private JSONObject packItem(MergeItemBase base){
            JSONObject item=new JSONObject();
            item.put("from_id",base.getFromAccount());
            item.put("msg_type",base.getMsgType().getValue());
            item.put("msg_body",base.getContent());
            item.put("time",base.getTime());
            item.put("to_type",base.getSessionType().getValue());
            item.put("log_status",base.getStatus().getValue());
            item.put("client_msg_id",base.getUuid());
            if (base.getAttachment()!=null){
                item.put("msg_attach",base.getAttachment().toJson(true));
            }
            return item;
        }

        /**
         * Status and attachment status are not read from the JSON: they are fixed to success and
         * transferred, so log_status written by packItem is ignored on read. The session id is
         * also taken from from_id, the sender account.
         */
        private MergeItemBase parseItem(JSONObject json){
            MergeItemBase item=null;
            if (json!=null){
                item=new MergeItemBase();
                item.setFromAccount(json.getString("from_id"));
                item.setMsgType(getMsgType(json.getIntValue("msg_type")));
                item.setContent(json.getString("msg_body"));
                item.setTime(json.getLongValue("time"));
                item.setUuid(json.getString("client_msg_id"));
                item.setStatus(MsgStatusEnum.success);
                item.setSessionId(json.getString("from_id"));
                item.setSessionType(getSessionType(json.getIntValue("to_type")));
                item.setAttachStatus(AttachStatusEnum.transferred);
                setAttachmentByType(json,item);
            }
            return item;
        }

        //转化时自动处理了定位消息和 图片消息 语音消息，需要根据type进行特殊处理
        private void setAttachmentByType(JSONObject json,MergeItemBase item){
            // Image, audio and location attachments are built from the msg_attach string, and
            // custom ones go through getAttachmentByType. Every other type, such as text, video or
            // file, gets no attachment here.
            MsgTypeEnum enumType=getMsgType(json.getIntValue("msg_type"));
            if (enumType == MsgTypeEnum.audio) {
                item.setAttachment(new AudioAttachment(json.getString("msg_attach")));
            }
            if (enumType == MsgTypeEnum.custom) {
                // 自定义类型统一交给解析器处理
                getAttachmentByType(json,item);
            }
            if (enumType == MsgTypeEnum.image) {
                item.setAttachment(new ImageAttachment(json.getString("msg_attach")));
            }
            if (enumType == MsgTypeEnum.location) {
                item.setAttachment(new LocationAttachment(json.getString("msg_attach")));
            }

        }

        // 根据自定义附件的type解析附件内容，未支持的type不设置附件
        private void getAttachmentByType(JSONObject json,MergeItemBase item){
            // Body fields are looked up under content first, then data, then fall back to an empty
            // object, so each supported attachment's parseData gets a non-null object. Example:
            // {type:104, data:{...}} with no content key parses data into a
            // MeetingSummaryAttachment.
            JSONObject attach=json.getJSONObject("msg_attach");
            JSONObject content=attach.getJSONObject("content");
            if(content==null){
                content=attach.getJSONObject("data");
            }
            if(content==null){
                content=new JSONObject();
            }
            CustomAttachment attachment;
            // Only the eight listed codes produce an attachment. Any other code, including 113,
            // returns early and leaves the item without an attachment.
            switch (attach.getIntValue("type")){
                case 101:
                    attachment=new GuessAttachment();
                    break;
                case 102:
                    attachment=new SFxrzAttachment();
                    break;
                case 103:
                    attachment=new InformationAttachment();
                    break;
                case 104:
                    attachment=new MeetingSummaryAttachment();
                    break;
                case 108:
                    attachment=new CustomExpressionAttachment();
                    break;
                case 110:
                    attachment=new MeetingSummaryReviewAttachment();
                    break;
                case 111:
                    attachment=new TaskAttachment();
                    break;
                case 112:
                    attachment=new MicroServiceShareAttchment();
                    break;
                default:
                    return;
            }
            attachment.parseData(content);
            item.setAttachment(attachment);
        }

        /**
         * Only codes 0 to 7 and 100 map to real types, and any other code becomes undef. Example:
         * msg_type 4 gives location, which setAttachmentByType then decodes as a
         * LocationAttachment.
         */
        private MsgTypeEnum getMsgType(int type){
            switch (type){
                case 0:
                    return MsgTypeEnum.text;
                case 1:
                    return MsgTypeEnum.image;
                case 2:
                    return MsgTypeEnum.audio;
                case 3:
                    return MsgTypeEnum.video;
                case 4:
                    return MsgTypeEnum.location;
                case 5:
                    return MsgTypeEnum.notification;
                case 6:
                    return MsgTypeEnum.file;
                case 7:
                    return MsgTypeEnum.avchat;
                case 100:
                    return MsgTypeEnum.custom;
                default:
                    return MsgTypeEnum.undef;
            }
        }

        /**
         * 会话类型
         */
        private SessionTypeEnum getSessionType(int type){
            // 10001 maps to System. Both -1 and any unlisted code give None.
            switch (type){
                case 0:
                    return SessionTypeEnum.P2P;
                case 1:
                    return SessionTypeEnum.Team;
                case 10001:
                    return SessionTypeEnum.System;
                case -1:
                    return SessionTypeEnum.None;
                default:
                    return SessionTypeEnum.None;
            }
        }

        /**
         * These capability overrides return true whatever the bean holds.
         */
        @Override
        public boolean canCollect() {
            return true;
        }

        @Override
        public boolean canForward() {
            return true;
        }

        @Override
        public boolean canMark() {
            return true;
        }

        @Override
        public boolean canRecall() {
            return true;
        }

        public MergedMsgBean getMsgBean() {
            return msgBean;
        }
    }
