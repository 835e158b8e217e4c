/*
 * Wraps a MysteryExpressBean as a custom attachment of type 107 that may be forwarded. packData
 * copies the bean's title, content and group id into a JSON object, and parseData builds a new
 * bean from the same three keys, so both methods depend on the same key strings.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.address.model.MysteryExpressBean;

/**
 * 神秘快递消息
 */

public class MysteryExpressAttachment extends CustomAttachment {

    private final String TITLE = "title";
    private final String CONTENT = "content";
    private final String GOURPID = "groupid";

    /**
     * Set by the second constructor or by parseData; the no-arg constructor leaves it null until
     * parseData runs.
     */
    private MysteryExpressBean bean;

    public MysteryExpressAttachment(){
        super(107);
    }

    public MysteryExpressAttachment(MysteryExpressBean bean){
        super(107);
        this.bean = bean;
    }

    // 是否允许转发
    @Override
    public boolean canForward() {
        return true;
    }

    public MysteryExpressBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(TITLE, bean.getTitle());
        data.put(CONTENT, bean.getContent());
        data.put(GOURPID, bean.getGroupid());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Replaces any bean given to the constructor; an absent key leaves that field null, since
        // fastjson's getString returns null for it.
        bean = new MysteryExpressBean();
        bean.setTitle(data.getString(TITLE));
        bean.setContent(data.getString(CONTENT));
        bean.setGroupid(data.getString(GOURPID));
    }
}
