/*
 * Shared-article attachment, code 103, that round-trips nine string fields of an InfoAttachBean
 * under fixed JSON keys. All four capabilities are enabled: recall, mark, forward and collect.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.information.model.InfoAttachBean;

public class InformationAttachment extends CustomAttachment {

    /**
     * Null after the no-argument constructor until parseData fills it, and packData assumes it is
     * set.
     */
    private InfoAttachBean infoAttachBean;

    public InformationAttachment() {
        super(103);
    }

    public InformationAttachment(InfoAttachBean bean) {
        super(103);
        this.infoAttachBean = bean;
    }

    public InfoAttachBean getValue() {
        return infoAttachBean;
    }

    @Override
    public boolean canRecall() {
        return true;
    }

    @Override
    public boolean canMark() {
        return true;
    }

    @Override
    public boolean canForward() {
        return true;
    }

    @Override
    public boolean canCollect() {
        return true;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("title", infoAttachBean.getTitle());
        data.put("describe", infoAttachBean.getDescribe());
        data.put("imageUrl", infoAttachBean.getImageUrl());
        data.put("type", infoAttachBean.getType());
        data.put("subId", infoAttachBean.getSubId());
        data.put("contentUrl", infoAttachBean.getContentUrl());
        data.put("contentTitle", infoAttachBean.getContentTitle());
        data.put("articleId", infoAttachBean.getArticleId());
        data.put("canShare", infoAttachBean.getCanShare());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        infoAttachBean = new InfoAttachBean();
        infoAttachBean.setTitle(data.getString("title"));
        infoAttachBean.setDescribe(data.getString("describe"));
        infoAttachBean.setImageUrl(data.getString("imageUrl"));
        infoAttachBean.setType(data.getString("type"));
        infoAttachBean.setSubId(data.getString("subId"));
        infoAttachBean.setContentUrl(data.getString("contentUrl"));
        infoAttachBean.setContentTitle(data.getString("contentTitle"));
        // An absent articleId becomes an empty string rather than null.
        infoAttachBean.setArticleId(data.containsKey("articleId") ? data.getString("articleId") : "");

        // An explicit "canShare" is taken as sent. Without it, the flag is derived from "type":
        // "interlinking" gives "Y", and any other value or a missing type gives "". For example,
        // {"type":"news"} yields "".
        if (data.containsKey("canShare")) {
            infoAttachBean.setCanShare(data.getString("canShare"));
        }else {
            boolean isCanShare = infoAttachBean.getType()==null ? false : ("interlinking".equals(infoAttachBean.getType()));
            infoAttachBean.setCanShare(isCanShare? "Y":"");
        }
    }

}
