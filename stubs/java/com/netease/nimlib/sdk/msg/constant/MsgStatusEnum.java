package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the IM SDK: message states. */
public enum MsgStatusEnum {
    /**
     * Unlike the IM SDK's MsgStatusEnum, which also has a draft state with value -1, this stub
     * starts at sending.
     */
    sending(0),
    success(1),
    fail(2),
    read(3),
    unread(4);

    private final int value;

    MsgStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
