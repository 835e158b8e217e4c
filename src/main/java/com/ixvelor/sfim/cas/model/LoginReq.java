/*
 * Only device has a getter. appName, username and password are write-only through this class.
 */
package com.ixvelor.sfim.cas.model;

import java.io.Serializable;

/** CAS app login request (sent RSA-encrypted as JSON). */
public class LoginReq implements Serializable {

    /** 应用名 */
    private String appName;
    /** 用户名 */
    private String username;
    /** 密码 */
    private String password;
    /** 设备标识 */
    private String device;

    public String getDevice() {
        return device;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
