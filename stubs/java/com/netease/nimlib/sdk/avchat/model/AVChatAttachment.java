package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** Stand-in for the IM SDK: the attachment of a call record message. */
public class AVChatAttachment implements MsgAttachment {
    private final AVChatType type;
    private final AVChatRecordState state;
    private final int duration;

    public AVChatAttachment(AVChatType type, AVChatRecordState state, int duration) {
        this.type = type;
        this.state = state;
        this.duration = duration;
    }

    public AVChatType getType() {
        return type;
    }

    public AVChatRecordState getState() {
        return state;
    }

    /** Call length in seconds. */
    public int getDuration() {
        return duration;
    }

    @Override
    public String toJson(boolean send) {
        return "{\"type\":\"" + type + "\",\"state\":\"" + state + "\",\"duration\":" + duration + "}";
    }
}
