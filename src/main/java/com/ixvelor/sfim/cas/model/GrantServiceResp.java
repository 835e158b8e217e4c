/*
 * Reply to the grant-service call with the service ticket and status. getTicketBySystemUrl always
 * overwrites tgt with the TGT it sent, and builds this reply itself with NETWORK_ERROR when the
 * call fails.
 */
package com.ixvelor.sfim.cas.model;

import java.io.Serializable;

public class GrantServiceResp implements Serializable{

    /** 服务票据ST*/
    private String st;
    /** TGT*/
    private String tgt;
    /** 登录CAS服务接口返回错误码*/
    private TicketStatus status;

    public String getSt() {
        return st;
    }

    public TicketStatus getStatus() {
        return status;
    }

    public String getTgt() {
        return tgt;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setStatus(TicketStatus status) {
        this.status = status;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }
}
