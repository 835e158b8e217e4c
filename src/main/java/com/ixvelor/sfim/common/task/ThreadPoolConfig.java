package com.ixvelor.sfim.common.task;

/**
 * Settings for the thread pools of {@link ThreadPoolTaskExecutor}.
 */
public class ThreadPoolConfig {

    /**
     * Core and maximum thread counts, idle keep-alive in milliseconds, and whether the threads are
     * daemon threads.
     */
    public static class ThreadPoolOptions {
        public final int coreSize;
        public final int maxSize;
        public final long keepAliveMillis;
        public final boolean daemon;

        public ThreadPoolOptions(int coreSize, int maxSize, long keepAliveMillis, boolean daemon) {
            this.coreSize = coreSize;
            this.maxSize = maxSize;
            this.keepAliveMillis = keepAliveMillis;
            this.daemon = daemon;
        }
    }
}
