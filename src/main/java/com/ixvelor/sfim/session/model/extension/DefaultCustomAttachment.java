/*
 * Fallback attachment for unrecognized codes that keeps the payload as raw JSON text and writes it
 * back unchanged, with forwarding and recalling disabled.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;

import evvirel.commons.util.Logger2;

public class DefaultCustomAttachment extends CustomAttachment {

    /**
     * Holds the JSON text of the parsed payload and stays null when no "content" or "data" was
     * present.
     */
    private String content;

    public DefaultCustomAttachment() {
        super(0); // set type to UNKNOWN
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public boolean canRecall() {
        return false;
    }

    @Override
    public boolean canForward() {
        return false;
    }

    @Override
    protected JSONObject packData() {
        // Returns null when parsing fails, and toJson then leaves out the "content" key.
        try {
            return JSONObject.parseObject(content);
        } catch (Exception e) {
            Logger2.error(DefaultCustomAttachment.class, "Exception.", e);
        }
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.toJSONString();
    }
}
