/*
 * Keeps a sticker message of type 102, which may be forwarded, recalled and marked, as a raw JSON
 * string in content, the only state used. packData parses that string into a fastjson object and
 * parseData turns the incoming object back into text. getCatalog and getChartlet reparse the
 * string with org.json on every call.
 */
package com.ixvelor.sfim.session.model.extension;

import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.util.Logger2;

public class SFxrzAttachment extends CustomAttachment {

    private String chartlet;
    private String content;
    public SFxrzAttachment() {
        super(102);
    }

    public SFxrzAttachment(String content) {
        super(102);
        this.content = content;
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

    //获得表情目录
    public String getCatalog() {
        // Stays empty when content is not valid JSON or lacks catalog, since org.json's getString
        // throws JSONException then; for content {"catalog":"c1","chartlet":"s1"} it returns "c1".
        String catalog="";
        try {
            JSONObject object = new JSONObject(content);
            catalog  = object.getString("catalog");
        } catch (JSONException e) {
            Logger2.error(SFxrzAttachment.class,"json parse exception..",e);
        }
        return catalog;
    }

    //获得表情名字
    public String getChartlet() {
        // Same approach as getCatalog: empty on a parse failure or missing key, "s1" for the
        // example content.
        String chartlet="";
        try {
            JSONObject object = new JSONObject(content);
            chartlet  = object.getString("chartlet");
        } catch (JSONException e) {
            Logger2.error(SFxrzAttachment.class,"json parse exception..",e);
        }
        return chartlet;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    protected com.alibaba.fastjson.JSONObject packData() {
        try {
            // If content cannot be parsed, the error is logged and null is returned.
            return com.alibaba.fastjson.JSONObject.parseObject(content);
        } catch (Exception e) {
            Logger2.error(SFxrzAttachment.class,"Exception.", e);
            return null;
        }
    }

    @Override
    protected void parseData(com.alibaba.fastjson.JSONObject data) {
        content=data.toJSONString();
    }
}
