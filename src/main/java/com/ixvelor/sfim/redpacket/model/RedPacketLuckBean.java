/*
 * Serializable record of one grab from a red packet: who grabbed it, when, a detail id, the
 * grabbed amount as a long and a type string. It is built either empty or through the full
 * constructor.
 */
package com.ixvelor.sfim.redpacket.model;

import java.io.Serializable;

public class RedPacketLuckBean implements Serializable {

    private String userName;
    private String grabTime;
    private long detailId;
    private long grabAmt;
    private String type;

    /**
     * Leaves the strings null and both longs 0 until the setters fill them.
     */
    public RedPacketLuckBean() {
    }

    /**
     * Argument order is userName, grabTime, detailId, grabAmt, type. The two longs sit next to
     * each other, so swapping them still compiles.
     */
    public RedPacketLuckBean(String userName, String grabTime, long detailId, long grabAmt, String type) {
        this.userName = userName;
        this.grabTime = grabTime;
        this.detailId = detailId;
        this.grabAmt = grabAmt;
        this.type = type;
    }

    public long getDetailId() {
        return detailId;
    }

    public long getGrabAmt() {
        return grabAmt;
    }

    public String getGrabTime() {
        return grabTime;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public void setGrabAmt(long grabAmt) {
        this.grabAmt = grabAmt;
    }

    public void setGrabTime(String grabTime) {
        this.grabTime = grabTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
