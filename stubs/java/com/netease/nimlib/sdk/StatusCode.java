package com.netease.nimlib.sdk;

/** Stand-in for the IM SDK: the online status of the logged-in account. */
public enum StatusCode {
    UNLOGIN,
    LOGINED,
    PWD_ERROR,
    KICKOUT,
    KICK_BY_OTHER_CLIENT;

    /** True for the states the client does not leave by logging in again by itself. */
    public boolean wontAutoLogin() {
        return this == PWD_ERROR || this == KICKOUT || this == KICK_BY_OTHER_CLIENT;
    }
}
