package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Stand-in for the IM SDK: a search hit, one message (or a session's hits with their count). */
public class MsgIndexRecord {
    private final IMMessage message;
    private final String query;
    private final int count;

    public MsgIndexRecord(IMMessage message, String query, int count) {
        this.message = message;
        this.query = query;
        this.count = count;
    }

    public IMMessage getMessage() {
        return message;
    }

    public String getQuery() {
        return query;
    }

    /** Number of hits this record stands for. */
    public int getCount() {
        return count;
    }

    public String getSessionId() {
        return message.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return message.getSessionType();
    }

    public String getText() {
        return message.getContent();
    }
}
