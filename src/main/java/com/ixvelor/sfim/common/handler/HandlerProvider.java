/*
 * Delegates straight to DelayedHandlerHelper, so both return the same lazily created main-looper
 * handler.
 */
package com.ixvelor.sfim.common.handler;

import android.content.Context;
import android.os.Handler;

/**
 * The shared main-thread handler, as {@link DelayedHandlerHelper#getHandler(Context)}.
 */
public class HandlerProvider {

    public static Handler getHandler(Context context) {
        return DelayedHandlerHelper.getHandler(context);
    }
}
