/*
 * Reply to the encrypted login call. status has no default, so it is null when the reply omits it.
 * login stores tgt and expireTime only on SUCCESS and builds this reply itself with FAILED_LOGIN
 * on any error.
 */
package com.ixvelor.sfim.cas.model;

import java.io.Serializable;

public class LoginResp implements Serializable {

    /** 登录CAS服务接口返回错误码*/
    private LoginStatus status;
    /** tgt口令*/
    private String tgt;
    /** 到期时间*/
    private long expireTime;

    public long getExpireTime() {
        return expireTime;
    }

    public LoginStatus getStatus() {
        return status;
    }

    public String getTgt() {
        return tgt;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setStatus(LoginStatus status) {
        this.status = status;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }
}
