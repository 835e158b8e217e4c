/*
 * Wraps an OnlineFormBean as a custom attachment of type 109 that cannot be forwarded. packData
 * writes the bean's title, url and id under fixed keys, and parseData reads the same keys into a
 * new bean.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.onlineform.OnlineFormBean;

/**
 * 在线表单
 */

public class OnlineFormAttachment extends CustomAttachment {

    private final String TITLE = "title";
    private final String URL = "url";
    private final String ID = "id";

    private OnlineFormBean bean;

    public OnlineFormAttachment(){
        super(109);
    }

    public OnlineFormAttachment(OnlineFormBean bean){
        super(109);
        this.bean = bean;
    }

    // 是否允许转发
    @Override
    public boolean canForward() {
        return false;
    }

    public OnlineFormBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(TITLE, bean.getTitle());
        data.put(URL, bean.getUrl());
        data.put(ID, bean.getId());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Builds a fresh bean on each call; any key absent from the JSON leaves that field null.
        bean = new OnlineFormBean();
        bean.setTitle(data.getString(TITLE));
        bean.setUrl(data.getString(URL));
        bean.setId(data.getString(ID));
    }
}
