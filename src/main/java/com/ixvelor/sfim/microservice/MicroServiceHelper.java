/*
 * Delegates to MicroServiceManager: a host is in the white list exactly when it is not external
 * there.
 */
package com.ixvelor.sfim.microservice;

import android.content.Context;

/**
 * The white list of hosts that H5 pages may open with the user's session: the micro-service hosts
 * known to MicroServiceManager.
 */
public class MicroServiceHelper {

    private final Context context;

    private MicroServiceHelper(Context context) {
        this.context = context;
    }

    public static MicroServiceHelper getInstance(Context context) {
        // Builds a new helper on each call; the cached host set lives in MicroServiceManager.
        return new MicroServiceHelper(context);
    }

    public boolean isInWhiteList(String host) {
        return !MicroServiceManager.getInstance(context).isExternalHost(host);
    }
}
