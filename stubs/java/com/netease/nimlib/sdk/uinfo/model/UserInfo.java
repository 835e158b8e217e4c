package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

/** Stand-in for the IM SDK: profile data of an account, provided by the app. */
public interface UserInfo extends Serializable {
    String getAccount();

    String getName();

    String getAvatar();
}
