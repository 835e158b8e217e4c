package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the IM SDK: team message notification modes. */
public enum TeamMessageNotifyTypeEnum {
    /**
     * Lacks the SDK's Manager mode.
     */
    All, Mute
}
