package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the IM SDK: states of a system message (team invite / application). */
public enum SystemMessageStatus {
    init, passed, declined, ignored, expired
}
