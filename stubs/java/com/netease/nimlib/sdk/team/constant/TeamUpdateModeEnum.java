package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the IM SDK: who may change team info; only the constant the app uses. */
public enum TeamUpdateModeEnum {
    All
}
