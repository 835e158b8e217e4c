package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the IM SDK: how users join a team. */
public enum VerifyTypeEnum {
    Free(0),
    Apply(1),
    Private(2);

    private final int value;

    VerifyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
