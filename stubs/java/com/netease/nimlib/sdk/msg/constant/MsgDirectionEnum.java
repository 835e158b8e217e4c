package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the IM SDK: whether a message was sent (Out) or received (In). */
public enum MsgDirectionEnum {
    Out, In
}
