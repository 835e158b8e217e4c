/*
 * Keeps the call module's set-up in static fields shared by the whole process. setConfig must come
 * before init, because init runs the config's onInit only when a config is already set. The
 * account and the providers can be set at any time.
 */
package com.zenrinex.avchat;

import android.content.Context;

import com.zenrinex.avchat.config.AvChatConfig;
import com.zenrinex.avchat.provider.AvChatTeamProvider;
import com.zenrinex.avchat.provider.AvChatUserProvider;

/**
 * Set-up of the audio/video call module by the host app: its config, the signed-in account and
 * the providers of user and group data. The call's media is not part of this build (see
 * AVChatManager).
 */
public class AvChatHelper {
    private static AvChatConfig config;
    private static Context context;
    private static String account;
    private static AvChatUserProvider userProvider;
    private static AvChatTeamProvider teamProvider;

    public static void setConfig(AvChatConfig avChatConfig) {
        config = avChatConfig;
    }

    public static void init(Context ctx) {
        // The application context is kept, so an activity passed in is not held.
        context = ctx.getApplicationContext();
        if (config != null) {
            config.onInit(context);
        }
    }

    public static void setAccount(String accid) {
        account = accid;
    }

    /**
     * Signs the call module in as the account; a call set up for the previous account is dropped.
     */
    public static void login(String accid) {
        setAccount(accid);
        // The new account is stored before cancelCall runs.
        AVChatManager.getInstance().cancelCall();
    }

    public static void setUserProvider(AvChatUserProvider provider) {
        userProvider = provider;
    }

    public static void setTeamProvider(AvChatTeamProvider provider) {
        teamProvider = provider;
    }
}
