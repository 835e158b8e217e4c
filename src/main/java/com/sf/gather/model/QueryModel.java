/*
 * A plain record with public, mutable fields. The constructors chain down to the nine-argument
 * one, so every field is set in one place.
 */
package com.sf.gather.model;

/**
 * One upload unit: a batch of events (type 0) or a self-count message (type 1), as stored in the
 * report_query table.
 */
public class QueryModel {
    public long id;
    public String appId;
    public long createTime;
    public String body;
    public String header;
    public long fromTime;
    public long toTime;
    public int count;
    public int type;

    public QueryModel(String appId, long createTime, String body, String header, long fromTime, long toTime,
            int count) {
        // Sets type to 0, the event-batch kind.
        this(appId, createTime, body, header, fromTime, toTime, count, 0);
    }

    public QueryModel(String appId, long createTime, String body, String header, long fromTime, long toTime,
            int count, int type) {
        // Leaves id at 0; only the nine-argument constructor sets it.
        this(0, appId, createTime, body, header, fromTime, toTime, count, type);
    }

    public QueryModel(long id, String appId, long createTime, String body, String header, long fromTime,
            long toTime, int count, int type) {
        this.id = id;
        this.appId = appId;
        this.createTime = createTime;
        this.body = body;
        this.header = header;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.count = count;
        this.type = type;
    }
}
