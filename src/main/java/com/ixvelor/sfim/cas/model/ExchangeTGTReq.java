/*
 * Request body for the ticket-exchange call: the device id and the stored TGT, turned into JSON by
 * Gson.
 */
package com.ixvelor.sfim.cas.model;

import java.io.Serializable;

public class ExchangeTGTReq implements Serializable{

    /** 设备标识*/
    private String device;
    /** tgt*/
    private String tgt;


    public String getDevice() {
        return device;
    }

    public String getTgt() {
        return tgt;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }
}
