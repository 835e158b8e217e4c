/*
 * Base for every custom message attachment, holding the numeric type and the JSON envelope in both
 * directions. Subclasses supply packData and parseData for their own fields. toJson wraps packData
 * under "content" next to "type", while fromJson and getAttachmentByType unwrap "content" or
 * "data" and pass it to parseData. The boolean can* methods, getContent and handlerMessage give
 * defaults that subclasses override to enable forwarding, recalling, marking, collecting or custom
 * handling.
 */
package com.ixvelor.sfim.session.model.extension;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;


public abstract class CustomAttachment implements MsgAttachment {
    final String TYPE = "type";
    final String DATA = "data";
    final String CONTENT = "content";

    /**
     * Set by the constructor, then replaced by whatever "type" the incoming JSON carries when
     * fromJson runs.
     */
    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    protected abstract JSONObject packData();

    protected abstract void parseData(JSONObject data);

    public int getType() {
        return type;
    }

    /**
     * The send flag is not consulted, and the output always has the form
     * {"type":n,"content":{...}}. The "content" key is left out when packData returns null.
     */
    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        object.put(TYPE, type);

        JSONObject data = packData();
        if (data != null) {
            object.put(CONTENT, data);
        }

        return object.toJSONString();
    }

    /**
     * Reads the payload from "data" but lets "content" win when both are present; for example,
     * {"type":103,"data":{a},"content":{b}} parses b. With neither key, parseData is never called
     * and the subclass field stays as constructed, often null. A missing "type" throws on
     * unboxing.
     */
    public void fromJson(JSONObject object) {
        type = object.getInteger(TYPE);
        JSONObject data = object.containsKey(DATA) ? object.getJSONObject(DATA) : null;
        if (!object.containsKey(CONTENT)) {
            // do nothing
        } else {
            data = object.getJSONObject(CONTENT);
        }
        if (data != null) {
            parseData(data);
        }
    }

    /**
     * Capabilities default to false, and subclasses opt in one by one.
     */
    public boolean canForward() {
        return false;
    }

    public boolean canRecall() {
        return false;
    }

    public boolean canMark() {
        return false;
    }

    public boolean canCollect() {
        return false;
    }

    public boolean isLongClickTextMessage() {
        return false;
    }

    public String getContent() {
        return "";
    }

    /**
     * Does nothing by default; subclasses that act when a message arrives override it.
     */
    public void handlerMessage(Context context, IMMessage message) {

    }

    /**
     * Builds a new attachment from a JSON string without touching this instance. Empty input, or
     * text that parses to null, returns null. Only codes 101, 102, 103, 104, 108, 110, 111, 112
     * and 10000 to 10006 are handled; any other code, including 0 from a missing "type", also
     * returns null.
     */
    public CustomAttachment getAttachmentByType(String attachment) {
        if (TextUtils.isEmpty(attachment)) {
            return null;
        }

        JSONObject atta = JSONObject.parseObject(attachment);
        if (atta == null) {
            return null;
        }

        int type = atta.getIntValue("type");
        // Here "content" is tried before "data", and an empty object is used when both are absent,
        // so parseData always receives a non-null argument.
        JSONObject data = atta.getJSONObject("content");
        if (data == null) {
            data = atta.getJSONObject(DATA);
        }
        if (data == null) {
            data = new JSONObject();
        }
        CustomAttachment cusAtta = null;
        switch (type) {
            case 101: {
                cusAtta = new GuessAttachment();
                ((GuessAttachment) cusAtta).parseData(data);
                break;
            }
            case 102: {
                cusAtta = new SFxrzAttachment();
                ((SFxrzAttachment) cusAtta).parseData(data);
                break;
            }
            case 103: {
                cusAtta = new InformationAttachment();
                ((InformationAttachment) cusAtta).parseData(data);
                break;
            }
            case 104: {
                cusAtta = new MeetingSummaryAttachment();
                ((MeetingSummaryAttachment) cusAtta).parseData(data);
                break;
            }
            case 110: {
                cusAtta = new MeetingSummaryReviewAttachment();
                ((MeetingSummaryReviewAttachment) cusAtta).parseData(data);
                break;
            }
            case 111: {
                cusAtta = new TaskAttachment();
                ((TaskAttachment) cusAtta).parseData(data);
                break;
            }
            case 112:
                cusAtta = new MicroServiceShareAttchment();
                ((MicroServiceShareAttchment) cusAtta).parseData(data);
                break;
            case 108:
                cusAtta = new CustomExpressionAttachment();
                ((CustomExpressionAttachment) cusAtta).parseData(data);
                break;
            case 10000:
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005:
            case 10006:
                cusAtta = new NCDCMsgFailedAttachment(type);
                ((NCDCMsgFailedAttachment) cusAtta).parseData(data);
                break;
            default:
                break;
        }
        return cusAtta;
    }
}
