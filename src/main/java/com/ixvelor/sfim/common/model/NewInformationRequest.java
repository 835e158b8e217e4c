package com.ixvelor.sfim.common.model;

/**
 * 请求数据
 */
public class NewInformationRequest implements GsonObject {
    /**
     * 消息类型：
     * rqsq  入群申请
     * bossOnline  老板在线
     */
    public String type;
}
