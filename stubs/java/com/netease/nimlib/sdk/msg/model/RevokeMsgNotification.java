package com.netease.nimlib.sdk.msg.model;

/** Stand-in for the IM SDK: tells that a message was revoked by its sender. */
public class RevokeMsgNotification {
    private final IMMessage message;

    public RevokeMsgNotification(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
