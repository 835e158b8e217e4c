/*
 * Generic response envelope whose public fields are filled from a reply. obj carries the typed
 * payload, while success, errorCode and errorMessage report the outcome.
 */
package com.zenrinex.baselibrary.model.net;

public class BaseResponse<T> {
    public String version;
    public String requestId;
    public String errorMessage;
    public String business;
    public Boolean success;
    public String date;
    public T obj;
    public int errorCode;
    public String params;


    @Override public String toString() {
        // The printed label reads BaseEntity. String fields are quoted, but date, success, obj and
        // errorCode are printed bare.
        return "BaseEntity{" +
                "version='" + version + '\'' +
                ", requestId='" + requestId + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", business='" + business + '\'' +
                ", success=" + success +
                ", date=" + date +
                ", obj=" + obj +
                ", errorCode=" + errorCode +
                ", params='" + params + '\'' +
                '}';
    }
}
