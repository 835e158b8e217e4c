/*
 * Wraps a RecallMsgTipBean as a custom attachment of type 117. packData writes the recalled
 * message's id, time, session type, executor, receiver id, content and recall time under seven
 * keys, and parseData reads those keys back into a new bean. The key constants are therefore the
 * contract between both sides.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.me.model.RecallMsgTipBean;

/**
 *
 * 撤回消息提示消息类
 *
 */

public class RecallMsgTipAttachment extends CustomAttachment {

    private static final String MSGID = "msgId";
    private static final String MSG_TIME = "msgTime";
    private static final String SESSION_TYPE = "sessionType";
    private static final String EXECUTOR = "executor";
    private static final String RECEIVERID = "receiverId";
    private static final String MSG_CONTENT = "msgContent";
    /**
     * Stored under msgRecallTime rather than a name matching the bean getter, so this constant,
     * not the field name, decides the JSON key.
     */
    private static final String RECALL_TIME = "msgRecallTime";

    private RecallMsgTipBean bean;

    public RecallMsgTipAttachment() {
        super(117);
    }

    public RecallMsgTipAttachment(RecallMsgTipBean bean) {
        super(117);
        this.bean = bean;
    }

    public RecallMsgTipBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(MSGID, bean.getMsgId());
        data.put(MSG_TIME, bean.getMsgTime());
        data.put(SESSION_TYPE, bean.getSessionType());
        data.put(EXECUTOR, bean.getExecutor());
        data.put(RECEIVERID, bean.getReceiverId());
        data.put(MSG_CONTENT, bean.getMessageContent());
        data.put(RECALL_TIME, bean.getRecallTime());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = new RecallMsgTipBean();
        bean.setMsgId(data.getString(MSGID));
        bean.setMsgTime(data.getLong(MSG_TIME));
        // getIntValue yields 0 when sessionType is absent, whereas the string keys yield null.
        bean.setSessionType(data.getIntValue(SESSION_TYPE));
        bean.setExecutor(data.getString(EXECUTOR));
        bean.setReceiverId(data.getString(RECEIVERID));
        bean.setMessageContent(data.getString(MSG_CONTENT));
        bean.setRecallTime(data.getLong(RECALL_TIME));
    }
}
