package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

import java.io.Serializable;

/** Stand-in for the IM SDK: a system message (team invitation or application). */
public class SystemMessage implements Serializable {
    private long messageId;
    private int type;
    private String fromAccount;
    private String targetId;
    private String content;
    private SystemMessageStatus status = SystemMessageStatus.init;
    /**
     * Fixed when the object is created and has no setter, where the SDK's system message carries
     * the time the server gave it.
     */
    private final long time = System.currentTimeMillis();

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public SystemMessageType getType() {
        return SystemMessageType.typeOfValue(type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public SystemMessageStatus getStatus() {
        return status;
    }

    public void setStatus(SystemMessageStatus status) {
        this.status = status;
    }
}
