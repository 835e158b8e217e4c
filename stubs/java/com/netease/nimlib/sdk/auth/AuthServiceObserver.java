package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.StatusCode;

/** Stand-in for the IM SDK: observers of the online status; AuthService fires them. */
public class AuthServiceObserver {
    final ObserverList<StatusCode> onlineStatus = new ObserverList<StatusCode>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        onlineStatus.observe(observer, register);
    }
}
