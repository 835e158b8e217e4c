/*
 * Turns the JSON text of a custom message attachment into a typed attachment object. parse reads
 * the integer "type" field and maps it to one concrete CustomAttachment subclass. It then hands
 * the whole parsed object to that instance's fromJson, which reads the type back and fills the
 * subclass from "content" or "data". Unknown codes still yield a DefaultCustomAttachment, so only
 * a failure during parsing yields no attachment. Any exception is logged and swallowed rather than
 * passed to the caller.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import evvirel.commons.util.Logger2;

/**
 * 自定义消息附件结构<br>
 * 自定义消息实际上是一个JSON对象，格式为{@code {"type":"消息类型", "data":"消息字段结构"}}<br>
 * 不同的消息类型对应不同的附件，即不同的data结构
 * */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        // Stays null if anything throws before the switch assigns it, and that null is what the
        // method then returns.
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);

            // The value is unboxed into an int, so a payload with no "type" key throws a
            // NullPointerException here, which the catch below turns into a null result.
            int type = object.getInteger("type");
            switch (type) {
                case 102:
                    attachment = new SFxrzAttachment();
                    break;
                case 101:
                    attachment = new GuessAttachment();
                    break;
                case 107:
                    attachment = new MysteryExpressAttachment();
                    break;
                case 108:
                    attachment = new CustomExpressionAttachment();
                    break;
                case 105:
                    attachment = new RedPacketAttachment();
                    break;
                case 106:
                    attachment = new RedPacketGradAttachment();
                    break;
                case 103:
                    attachment = new InformationAttachment();
                    break;
                case 117:
                    attachment = new RecallMsgTipAttachment();
                    break;
                case 118:
                    attachment = new SFCloudFileShareAttachment();
                    break;
                case 119:
                    attachment = new ReceiptMessageAttachment();
                    break;
                case 120:
                    attachment = new MessageChanelAttachment();
                    break;
                case 109:
                    attachment = new OnlineFormAttachment();
                    break;
                case 104:
                    attachment = new MeetingSummaryAttachment();
                    break;
                case 110:
                    attachment = new MeetingSummaryReviewAttachment();
                    break;
                case 114:
                    attachment = new SummaryRemindAttachment();
                    break;
                    case 111:
                        attachment = new TaskAttachment();
                        break;
                case 124:
                    attachment = new MarkAssociateMsgTipAttachment();
                    break;
                case 112:
                    attachment = new MicroServiceShareAttchment();
                    break;
                case 113:
                    attachment = new MergedMsgAttarchment();
                    break;
                // Type 125 is split further by "msgType": 100 or a missing key gives
                // RobotGreetingAttachment, 101 gives RobotPictureUrlAttachment, and any other
                // value falls back to DefaultCustomAttachment.
                case 125:
                    if (object.containsKey("msgType")) {
                        int msgType = object.getInteger("msgType");
                        if (msgType == 100) {
                            attachment = new RobotGreetingAttachment();
                        } else if (msgType == 101) {
                            attachment = new RobotPictureUrlAttachment();
                        } else {
                            attachment = new DefaultCustomAttachment();
                        }
                    } else {
                        attachment = new RobotGreetingAttachment();
                    }
                    break;
                // The seven codes 10000 to 10006 share one class, which receives the code so that
                // each instance keeps its own type.
                case 10000:
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                case 10006:
                    attachment = new NCDCMsgFailedAttachment(type);
                    break;
                case 115:
                    attachment = new LogUploadAttachment();
                    break;
                // Unrecognized codes are kept rather than dropped, and fromJson below overwrites
                // the default's type 0 with the real code. For example, a type of 999 yields a
                // DefaultCustomAttachment whose getType returns 999.
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }

            // Filling happens after the switch for every branch. If it throws, the already-created
            // attachment is still returned, possibly only partly filled.
            attachment.fromJson(object);
        } catch (Exception e) {
            Logger2.error(CustomAttachParser.class, "IOException.", e);
        }

        return attachment;
    }
}
