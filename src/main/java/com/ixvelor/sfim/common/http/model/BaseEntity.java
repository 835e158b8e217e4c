/*
 * Generic response envelope that pairs a payload of type T in obj with status fields (success,
 * errorCode, errorMessage) and request metadata (version, requestId, business, date, params).
 */
package com.ixvelor.sfim.common.http.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;
import java.util.Date;

public class BaseEntity<T> implements GsonObject, Serializable {
    public String version;
    public String requestId;
    public String errorMessage;
    public String business;
    public boolean success;
    public Date date;
    public T obj;
    public int errorCode;

    public String params;

    @Override
    public String toString() {
        // Prints every field for logging: string fields are wrapped in single quotes, and obj uses
        // its own toString, so a null payload shows as obj=null.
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
