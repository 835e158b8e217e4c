/*
 * Carries a micro-service share card whose MicroServiceShareBean holds a title, content, links, a
 * picture, a syskey and a session list. packData writes the bean's fields under fixed keys, and
 * parseData builds a new bean from the same keys, so the two stay in step as long as both use
 * these constants.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.servicenum.model.MicroServiceShareBean;

public class MicroServiceShareAttchment extends CustomAttachment {
    private final String TITLE = "title";
    private final String CONTENT = "content";
    private final String URL = "url";
    private final String PICURL = "picurl";
    private final String SYSKEY = "syskey";
    private final String PCURL = "pcurl";
    private static final String SESSION_LIST = "sessionList";
    /**
     * Null after the no-arg constructor until parseData runs; packData and getValue need it set
     * first.
     */
    private MicroServiceShareBean bean;
    public MicroServiceShareAttchment(){
        super(112);
    }

    public MicroServiceShareAttchment(MicroServiceShareBean bean){
        super(112);
        this.bean = bean;
    }

   public MicroServiceShareBean getValue(){
        return bean;
    }


    @Override
    protected void parseData(JSONObject data) {
        MicroServiceShareBean microServiceShareBean = new MicroServiceShareBean();
        // The field is replaced before it is filled, so a bean given to the constructor is
        // discarded, not updated.
        bean = microServiceShareBean;
        microServiceShareBean.setTitle(data.getString(TITLE));
        microServiceShareBean.setContent(data.getString(CONTENT));
        microServiceShareBean.setUrl(data.getString(URL));
        microServiceShareBean.setPicUrl(data.getString(PICURL));
        microServiceShareBean.setSyskey(data.getString(SYSKEY));
        microServiceShareBean.setPcUrl(data.getString(PCURL));
        // packData writes the sessions as an array of SelectorBean objects; they are read back the
        // same way.
        JSONArray sessions = data.getJSONArray(SESSION_LIST);
        // A missing sessionList stays null rather than becoming an empty list.
        microServiceShareBean.setSessionList(sessions == null ? null : sessions.toJavaList(SelectorBean.class));
    }

    @Override
    protected JSONObject packData() {
        JSONObject body = new JSONObject();
        body.put(TITLE,bean.getTitle());
        body.put(CONTENT,bean.getContent());
        body.put(URL,bean.getUrl());
        body.put(PICURL,bean.getPicUrl());
        body.put(SYSKEY,bean.getSyskey());
        body.put(PCURL,bean.getPcUrl());
        body.put(SESSION_LIST,bean.getSessionList());
        return body;
    }
}
