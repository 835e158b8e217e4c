/*
 * Wraps a ReceiptMessageBean (id and content) as a custom attachment of type 119 that may be
 * collected, forwarded, recalled and marked, and is treated as a long-click text message. The only
 * constructor leaves the bean null, so only parseData fills it, and getContent shows the bean's
 * content once it exists.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.session.model.ReceiptMessageBean;

/**
 *
 * 回执消息
 */

public class ReceiptMessageAttachment extends CustomAttachment {

    private static final String CONTENT = "content";
    private static final String ID = "id";
    private ReceiptMessageBean mReceiptMessageBean;
    public ReceiptMessageAttachment() {
        super(119);
    }

    @Override
    public boolean canCollect() {
        return true;
    }

    // 是否允许转发
    @Override
    public boolean canForward() {
        return true;
    }

    // 是否允许撤回
    @Override
    public boolean canRecall() {
        return true;
    }

    @Override
    public boolean canMark() {
        return true;
    }

    @Override
    public boolean isLongClickTextMessage() {
        return true;
    }


    @Override
    public String getContent() {
        // Falls back to the base content while the bean is still null, for example before
        // parseData has run.
        if (mReceiptMessageBean!=null)
            return mReceiptMessageBean.getContent();
        return super.getContent();
    }

    public ReceiptMessageBean getValue(){
        return mReceiptMessageBean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(ID,mReceiptMessageBean.getId());
        data.put(CONTENT,mReceiptMessageBean.getContent());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Absent id or content keys leave the matching bean field null.
        mReceiptMessageBean = new ReceiptMessageBean();
        mReceiptMessageBean.setId(data.getString(ID));
        mReceiptMessageBean.setContent(data.getString(CONTENT));
    }
}
