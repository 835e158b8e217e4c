package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the IM SDK: team kinds. */
public enum TeamTypeEnum {
    Normal, Advanced
}
