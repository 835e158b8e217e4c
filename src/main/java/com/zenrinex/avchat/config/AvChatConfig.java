/*
 * Abstract settings that a host app subclasses and passes to AvChatHelper.setConfig;
 * AvChatHelper.init calls onInit with the application context.
 */
package com.zenrinex.avchat.config;

import android.app.Activity;
import android.content.Context;

/**
 * The host app's settings for the call module: the activity a call notification opens and the
 * notification's small icon. onInit runs when the module is initialised.
 */
public abstract class AvChatConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationIconId;

    public abstract void onInit(Context context);
}
