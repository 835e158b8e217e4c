package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the IM SDK: who may invite team members; only the constant the app uses. */
public enum TeamInviteModeEnum {
    All(1);

    private final int value;

    TeamInviteModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
