/*
 * Wraps an SFCloudFileShareBean as a forwardable custom attachment of type 118. packData writes
 * six fields (title, content, invalid time, logo url, external path and pc url) under fixed keys,
 * and parseData reads the same six keys into a new bean.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.sfcloud.SFCloudFileShareBean;

/**
 * 我的云--文件分享消息样式
 */

public class SFCloudFileShareAttachment extends CustomAttachment {

    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String INVALID_TIME = "invalidTime";
    private static final String LOGO_URL = "logoUrl";
    private static final String EXTERNAL_PATH = "externalPath";
    private static final String PC_URL = "pcUrl";

    private SFCloudFileShareBean bean;

    public SFCloudFileShareAttachment(){
        super(118);
    }

    public SFCloudFileShareAttachment(SFCloudFileShareBean bean){
        super(118);
        this.bean = bean;
    }


    // 是否允许转发
    @Override
    public boolean canForward() {
        return true;
    }


    public SFCloudFileShareBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(TITLE, bean.getTitle());
        data.put(CONTENT, bean.getContent());
        data.put(INVALID_TIME, bean.getInvalidTime());
        data.put(LOGO_URL, bean.getLogoUrl());
        data.put(EXTERNAL_PATH, bean.getExternalPath());
        data.put(PC_URL, bean.getPcUrl());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // The new bean replaces any bean passed to the constructor; absent keys leave their fields
        // null.
        bean = new SFCloudFileShareBean();
        bean.setTitle(data.getString(TITLE));
        bean.setContent(data.getString(CONTENT));
        // invalidTime is read with getString, and fastjson returns a number stored under that key
        // as its text form, so a numeric value still parses.
        bean.setInvalidTime(data.getString(INVALID_TIME));
        bean.setLogoUrl(data.getString(LOGO_URL));
        bean.setExternalPath(data.getString(EXTERNAL_PATH));
        bean.setPcUrl(data.getString(PC_URL));
    }
}
