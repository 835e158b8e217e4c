/*
 * Holds one eagerly created instance whose init() sets up global libraries exactly once; callers
 * on any thread may race to call it, and the synchronized method lets only the first do the work.
 */
package com.ixvelor.sfim.common.init;

import com.ixvelor.sfim.NimApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * First step of application start: sets up the shared components that other code uses without
 * setting them up itself (the Universal Image Loader singleton).
 */
public class CommonInitializer {

    private static final CommonInitializer instance = new CommonInitializer();

    private boolean initialized;

    public static CommonInitializer getInstance() {
        return instance;
    }

    /**
     * Needs NimApplication.getInstance() to be set. Runs once; later calls do nothing.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(NimApplication.getInstance()));
        // Set only after the loader call returns, so an exception there leaves the flag false and
        // the next init() tries again.
        initialized = true;
    }
}
