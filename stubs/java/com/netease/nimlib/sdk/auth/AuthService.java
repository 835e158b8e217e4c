package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.DoneFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;

/**
 * Stand-in for the IM SDK: login in memory. Any non-empty account with a non-empty token logs in;
 * anything else fails with code 302 and leaves the client logged out. Status changes reach the
 * online-status observers; the account's own store of messages and recent contacts opens on its login, and
 * the custom notifications and system messages kept while the account was offline arrive then.
 */
public class AuthService {
    private String account;
    private StatusCode status = StatusCode.UNLOGIN;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            setStatus(null, StatusCode.UNLOGIN);
            return DoneFuture.failed(302);
        }
        NIMClient.getService(MsgService.class).openStore(info.getAccount());
        setStatus(info.getAccount(), StatusCode.LOGINED);
        NIMClient.getService(MsgService.class).receiveOfflineNotifications(info.getAccount());
        NIMClient.getService(SystemMessageService.class).receiveOfflineMessages(info.getAccount());
        return DoneFuture.success(info);
    }

    public void logout() {
        setStatus(null, StatusCode.UNLOGIN);
    }

    /** Client type of the device that kicked this one out; nothing kicks in memory, so 0. */
    public int getKickedClientType() {
        return 0;
    }

    /** The logged-in account, or null. */
    public synchronized String getAccount() {
        return account;
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    private void setStatus(String account, StatusCode status) {
        boolean changed;
        synchronized (this) {
            this.account = account;
            changed = this.status != status;
            this.status = status;
        }
        if (changed) {
            NIMClient.getService(AuthServiceObserver.class).onlineStatus.fire(status);
        }
    }
}
