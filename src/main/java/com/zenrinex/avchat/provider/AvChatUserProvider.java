package com.zenrinex.avchat.provider;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * The host app's profile data of call participants.
 */
public interface AvChatUserProvider {
    /**
     * Implemented by the host app and registered through AvChatHelper.setUserProvider; both
     * methods look up by account.
     */
    UserInfo getUserInfo(String account);

    String getDisplayName(String account);
}
