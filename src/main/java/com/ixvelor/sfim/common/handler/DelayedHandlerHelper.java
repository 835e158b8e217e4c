/*
 * Both methods ignore the context and bind to the main looper. getHandler lazily creates one
 * handler shared by every caller, and createHandler returns a fresh one on each call.
 */
package com.ixvelor.sfim.common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Handlers on the main thread for posting (delayed) work to the UI.
 */
public class DelayedHandlerHelper {

    /**
     * Shared by all callers, so removeCallbacksAndMessages(null) on it would drop others' work
     * too.
     */
    private static Handler mainHandler;

    /** The shared main-thread handler. */
    public static synchronized Handler getHandler(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** A new main-thread handler of the caller's own, so it can remove its callbacks alone. */
    public static Handler createHandler(Context context) {
        return new Handler(Looper.getMainLooper());
    }
}
