package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Stand-in for the IM SDK: per-message switches; enableUnreadCount=false keeps the unread count. */
public class CustomMessageConfig implements Serializable {
    public boolean enableUnreadCount = true;
}
