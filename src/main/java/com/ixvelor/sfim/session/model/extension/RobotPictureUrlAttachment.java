/*
 * Wraps a RobotPictureUrlBean as a custom attachment of type 125. packData serializes the whole
 * bean with fastjson and reparses the text into a JSONObject, and parseData maps a JSONObject onto
 * a new bean with toJavaObject, so the bean's properties alone define the JSON keys.
 */
package com.ixvelor.sfim.session.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.session.model.RobotPictureUrlBean;

import evvirel.commons.util.Logger2;

/**
 *
 * 机器人图片链接消息
 */

public class RobotPictureUrlAttachment extends CustomAttachment {


    private RobotPictureUrlBean bean;

    public RobotPictureUrlAttachment() {
        super(125);
    }

    public RobotPictureUrlAttachment(RobotPictureUrlBean bean) {
        super(125);
        this.bean = bean;
    }


    public RobotPictureUrlBean getValue(){
        return bean;
    }

    @Override
    protected JSONObject packData() {
        try {
            String body = JSONObject.toJSONString(bean);
            return JSONObject.parseObject(body);
        } catch (Exception e) {
            // A failure while serializing is logged, and null is returned in place of an
            // exception.
            Logger2.error(RobotPictureUrlAttachment.class, "Exception.", e);
            return null;
        }
    }

    @Override
    protected void parseData(JSONObject data) {
        bean = data.toJavaObject(RobotPictureUrlBean.class);
    }
}
