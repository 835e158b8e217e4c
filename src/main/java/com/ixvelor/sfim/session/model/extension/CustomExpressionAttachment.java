/*
 * Carries an expression image, code 108, as a url plus width and height held in an ExpressionBean.
 * It can be recalled and forwarded but not marked.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.expression.model.ExpressionBean;

/**
 *表情包附加消息
 *
 */
public class CustomExpressionAttachment extends CustomAttachment {

    /**
     * Null after the no-argument constructor until parseData runs. packData dereferences it, so
     * serializing without a constructor argument or a prior parse throws.
     */
    private ExpressionBean bean;

    private final String URL = "url";
    private final String WIDTH = "width";
    private final String HEIGHT = "height";

    public CustomExpressionAttachment() {
        super(108);
    }

    public CustomExpressionAttachment(ExpressionBean bean) {
        super(108);
        this.bean = bean;
    }

    @Override
    public boolean canRecall() {
        return true;
    }

    @Override
    public boolean canMark() {
        return super.canMark();
    }

    @Override
    public boolean canForward() {
        return true;
    }


    public ExpressionBean getValue() {
        return bean;
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(URL, bean.getUrl());
        jsonObject.put(WIDTH, bean.getWidth());
        jsonObject.put(HEIGHT, bean.getHeight());
        return jsonObject;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A fresh bean replaces any previous one, so parsing twice keeps only the latest values.
        bean = new ExpressionBean();
        bean.setUrl(data.getString(URL));
        bean.setWidth(data.getInteger(WIDTH));
        bean.setHeight(data.getInteger(HEIGHT));
    }
}
