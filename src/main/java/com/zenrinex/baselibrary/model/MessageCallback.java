package com.zenrinex.baselibrary.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Receives messages for a session; isActive says whether it should still get them.
 */
public interface MessageCallback {
    boolean isActive();

    void onMessage(IMMessage message);

    void onClose();

    /** Folds the input area away (keyboard and panels), e.g. when the message list is scrolled. */
    void collapseInputPanel();

    /** Whether a long click on a message may open its menu. */
    boolean isLongClickEnabled();
}
