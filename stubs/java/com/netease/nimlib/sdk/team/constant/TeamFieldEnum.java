package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the IM SDK: team fields, keys of an update. */
public enum TeamFieldEnum {
    Name, Introduce, Announcement, Extension, Ext_Server, VerifyType
}
