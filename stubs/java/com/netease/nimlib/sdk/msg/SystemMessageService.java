/*
 * In the IM SDK SystemMessageService is an interface the SDK implements, with no send or
 * receiveOfflineMessages; here it is a class that assigns message ids from a counter and keeps
 * everything in memory.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.DoneFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM SDK: system messages (team applications and their answers) in memory. The team
 * service sends them to an account; the logged-in account's SystemMessageObserver observers get them,
 * with the unread count raised; those for another account are kept until it logs in. Their states are
 * kept by message id.
 */
public class SystemMessageService {
    private final Map<Long, SystemMessageStatus> statuses = new HashMap<Long, SystemMessageStatus>();
    /** System messages kept for accounts that were offline, by account. */
    private final Map<String, List<SystemMessage>> offline = new HashMap<String, List<SystemMessage>>();
    private int unreadCount;
    private long lastId;

    /** Server side: a system message reaches the account (the observers, when it is the logged-in one). */
    public void send(SystemMessage message, String account) {
        synchronized (this) {
            message.setMessageId(++lastId);
            if (!account.equals(NIMClient.getService(AuthService.class).getAccount())) {
                List<SystemMessage> kept = offline.get(account);
                if (kept == null) {
                    kept = new ArrayList<SystemMessage>();
                    offline.put(account, kept);
                }
                kept.add(message);
                return;
            }
        }
        receive(message);
    }

    /** The account logged in: the system messages kept for it arrive. */
    public void receiveOfflineMessages(String account) {
        List<SystemMessage> kept;
        synchronized (this) {
            kept = offline.remove(account);
        }
        for (int i = 0; kept != null && i < kept.size(); i++) {
            receive(kept.get(i));
        }
    }

    private void receive(SystemMessage message) {
        synchronized (this) {
            unreadCount++;
        }
        NIMClient.getService(SystemMessageObserver.class).receiveSystemMsg.fire(message);
    }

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
