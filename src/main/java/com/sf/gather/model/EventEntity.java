/*
 * A plain holder with public fields set by the constructor; an EventMaker builds it and SfGather
 * passes it to the maker's cache.
 */
package com.sf.gather.model;

/**
 * One encoded event (JSON text or Base64 protobuf) waiting to be put into a batch.
 */
public class EventEntity {
    public String appId;
    public String data;
    public long createTime;

    public EventEntity(String appId, String data, long createTime) {
        this.appId = appId;
        this.data = data;
        this.createTime = createTime;
    }
}
