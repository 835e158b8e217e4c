/*
 * Immutable holder that bundles the activity, the session id, the session type and the message
 * callback, so session code can pass them around as one value.
 */
package com.zenrinex.baselibrary.model;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionContext {

    public final Activity activity;
    public final String sessionId;
    public final SessionTypeEnum sessionType;
    public final MessageCallback callback;


    public SessionContext(Activity activity, String sessionId, SessionTypeEnum sessionType, MessageCallback callback) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.callback = callback;
    }
}
