/*
 * Serializable, Gson-mapped bean for one micro-service entry: its id, code, display name, logo
 * path and a lock status string. Lock state is kept as text, where "1" means locked, and the two
 * helper methods read and flip that text.
 */
package com.ixvelor.sfim.setting.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

public class MicroServicePatternBean implements GsonObject,Serializable {

    private long serviceId;
    private String code;
    private String serviceName;
    private String logoPath;
    private String lockStatus;

    public String getCode() {
        return code;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Only the exact string "1" counts as locked, so null, "0" or any other text reads as
     * unlocked.
     */
    public boolean isLock() {
        return "1".equals(lockStatus);
    }

    /**
     * Flips between "1" and "0". An unset or unknown status becomes "1", so the first call on a
     * fresh bean locks it.
     */
    public void switchLock() {
        String temp = "1".equals(lockStatus) ? "0" : "1";
        lockStatus = temp;
    }
}
