package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for the IM SDK: call kinds. */
public enum AVChatType {
    AUDIO, VIDEO
}
