/*
 * Public mutable fields for a robot reply: content, reply text, picture and detail URLs, and an
 * int type, with no accessors.
 */
package com.ixvelor.sfim.session.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

/**
 * 机器人请求的数据返回Bean
 */

public class RobotPictureUrlBean implements GsonObject, Serializable {

    public String content;
    public String detailUrl;
    public String picUrl;
    public String replyContent;
    public int type;
}
