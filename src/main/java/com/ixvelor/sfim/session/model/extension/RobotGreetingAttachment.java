/*
 * Wraps a RobotGreetingBean as a custom attachment of type 125. Instead of listing keys, packData
 * serializes the whole bean with fastjson and parses the text back into a JSONObject, while
 * parseData maps a JSONObject onto a new bean with toJavaObject, so the bean's own properties set
 * the JSON keys.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.session.model.RobotGreetingBean;

import evvirel.commons.util.Logger2;

/**
 *
 * 机器人问候语消息
 */

public class RobotGreetingAttachment extends CustomAttachment {


    private RobotGreetingBean bean;

    public RobotGreetingAttachment() {
        super(125);
    }

    public RobotGreetingAttachment(RobotGreetingBean bean) {
        super(125);
        this.bean = bean;
    }


    public RobotGreetingBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        try {
            String body = JSONObject.toJSONString(bean);
            return JSONObject.parseObject(body);
        } catch (Exception e) {
            // Any serialization failure is logged, and null is returned instead of an exception.
            Logger2.error(RobotGreetingAttachment.class, "Exception.", e);
            return null;
        }
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = data.toJavaObject(RobotGreetingBean.class);
    }
}
