/*
 * Holds one app's package name, label and the byte counts it has sent and received, as filled by
 * AppTrafficQuery; only the byte counts have getters.
 */
package com.ixvelor.sfim.common.traffic;

/**
 * 流量信息
 */

public class AppTrafficInfo {
    /**
     * 包名
     */
    private String packageName;
    
    private String appName;
    /**
     * 流上行量
     */
    private long txBytes;
    /**
     * 流下行量
     */
    private long rxBytes;

    public long getRxBytes() {
        return rxBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
