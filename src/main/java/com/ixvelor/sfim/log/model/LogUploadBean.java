/*
 * Serializable holder for the log-upload request fields: platform, log time, id, type and valid
 * time. It also holds the string codes for log types and the Android platform name. It has only
 * plain getters and setters, with no checks.
 */
package com.ixvelor.sfim.log.model;

import java.io.Serializable;

/**
 * 日志上传接口bean
 */

public class LogUploadBean implements Serializable {

    /**
     * The log type codes are sent as strings. "3" is named for both operator and IM logs.
     */
    public static final String LOG_TYPE_OPERATOR = "1";
    public static final String LOG_TYPE_IM = "2";
    public static final String LOG_TYPE_BOTH = "3";

    public static final String PLATFORM_ANDROID = "ANDROID";

    /**
     * The field and its accessors keep the spelling "plaform", so the property name stays the same
     * in the getter and the setter.
     */
    private String plaform;
    /**
     * The two time fields are longs and are 0 until they are set.
     */
    private long logTime;
    private String logId;
    private String logType;
    private long logValidTime;

    public String getLogId() {
        return logId;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getLogType() {
        return logType;
    }

    public long getLogValidTime() {
        return logValidTime;
    }

    public String getPlaform() {
        return plaform;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setLogValidTime(long logValidTime) {
        this.logValidTime = logValidTime;
    }

    public void setPlaform(String plaform) {
        this.plaform = plaform;
    }
}
