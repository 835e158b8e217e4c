/*
 * Request body for the grant-service call: the system URL a ticket is wanted for, the device id
 * and the TGT. getTicketBySystemUrl may leave the TGT empty and only log a warning.
 */
package com.ixvelor.sfim.cas.model;

import java.io.Serializable;

public class GrantServiceReq implements Serializable{


    /** 设备标识*/
    private String device;
    /** 应用系统URL*/
    private String systemUrl;

    /** TGT,已登录用户提供*/
    private String tgt;

    public String getDevice() {
        return device;
    }

    public String getSystemUrl() {
        return systemUrl;
    }

    public String getTgt() {
        return tgt;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setSystemUrl(String systemUrl) {
        this.systemUrl = systemUrl;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }
}
