package com.netease.nimlib.sdk.msg.model;

/** Stand-in for the IM SDK: direction of a history query from its anchor message. */
public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
