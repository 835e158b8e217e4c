package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.DoneFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IM SDK: system message bookkeeping in memory. The app builds its system messages
 * itself (from its own server), so only their states and the unread count are kept here.
 */
public class SystemMessageService {
    private final Map<Long, SystemMessageStatus> statuses = new HashMap<Long, SystemMessageStatus>();
    private int unreadCount;

    public synchronized InvocationFuture<Integer> querySystemMessageUnreadCount() {
        return DoneFuture.success(unreadCount);
    }

    public synchronized void resetSystemMessageUnreadCount() {
        unreadCount = 0;
    }

    public synchronized void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
        statuses.put(messageId, status);
    }
}
