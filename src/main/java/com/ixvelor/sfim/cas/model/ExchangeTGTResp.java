/*
 * Reply to the ticket-exchange call, read by Gson. status starts as SUCCESS, so a reply that omits
 * it counts as success, and tgt and expireTime are then what saveToken stores.
 */
package com.ixvelor.sfim.cas.model;

import java.io.Serializable;

public class ExchangeTGTResp implements Serializable{

    /** 登录CAS服务接口返回错误码*/
    private TicketStatus status = TicketStatus.SUCCESS;
    /** tgt口令*/
    private String tgt;
    /** 到期时间*/
    private long expireTime;

    public long getExpireTime() {
        return expireTime;
    }

    public TicketStatus getStatus() {
        return status;
    }

    public String getTgt() {
        return tgt;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setStatus(TicketStatus status) {
        this.status = status;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }
}
