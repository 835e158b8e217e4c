package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the IM SDK: transfer state of a message attachment (def = not transferred yet). */
public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
