package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for the IM SDK: how a call ended. */
public enum AVChatRecordState {
    Success, Missed, Canceled, Rejected
}
