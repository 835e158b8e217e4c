package com.netease.nimlib.sdk.mixpush;

/** Stand-in for the IM SDK: keeps the app's push handler (no vendor push arrives in memory). */
public class NIMPushClient {
    private static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler messageHandler) {
        handler = messageHandler;
    }
}
