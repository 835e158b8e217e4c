package com.zenrinex.baselibrary.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Receives messages for a session; isActive says whether it should still get them.
 */
public interface MessageCallback {
    boolean isActive();

    void onMessage(IMMessage message);

    void onClose();
}
