package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the IM SDK: whether an invited user must agree; only the constant the app uses. */
public enum TeamBeInviteModeEnum {
    NoAuth(1);

    private final int value;

    TeamBeInviteModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
