/*
 * Holds one message sent or received: a client-type code, the content, a request id, a red-point
 * flag, a system code, a timestamp and an integer type. Every field except type is a String, and
 * the accessors copy values in and out with no checks or conversion.
 */
package com.ixvelor.sfim.notification.model;

import java.io.Serializable;

/**
 * @ClassName: MessageChanelBean
 * @Description: 消息发送/接收model
 */

public class MessageChanelBean implements Serializable {

    //消息范围 所有终端
    public static final String CLIENT_TYPE_ALL = "1";
    //消息范围 移动端
    public static final String CLIENT_TYPE_MOBILE = "2";

    /**
     *终端类型
     * 1：所有终端
     * 2：移动端
     *
     */
    private String clientType;
    /**
     * 消息内容，string
     */
    private String data;
    /**
     * 请求唯一ID，string
     */
    private String notifyId;
    /**
     * 是否需要显示红点，string
     */
    private String redPoint;
    /**
     * 系统代码，string
     */
    private String syskey;
    /**
     * 系统须记录时间戳，string
     */
    private String timeStamp;
    /**
     * 消息类型，integer
     */
    private int type;

    /**
     * Returns the raw code. Compare it with CLIENT_TYPE_ALL or CLIENT_TYPE_MOBILE, since the field
     * is a String and not an enum.
     */
    public String getClientType() {
        return clientType;
    }

    public String getData() {
        return data;
    }

    public String getNotifyId() {
        return notifyId;
    }

    /**
     * The flag is stored as a String, so callers must interpret it themselves; no boolean form is
     * offered.
     */
    public String getRedPoint() {
        return redPoint;
    }

    public String getSyskey() {
        return syskey;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public void setRedPoint(String redPoint) {
        this.redPoint = redPoint;
    }

    public void setSyskey(String syskey) {
        this.syskey = syskey;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setType(int type) {
        this.type = type;
    }
}
