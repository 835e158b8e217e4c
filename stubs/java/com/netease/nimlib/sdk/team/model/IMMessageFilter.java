package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Stand-in for the IM SDK: lets the app drop incoming messages before they are stored. */
public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
