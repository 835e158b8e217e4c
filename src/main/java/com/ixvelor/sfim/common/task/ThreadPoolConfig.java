/*
 * Immutable holder passed through NamedThreadFactory to ThreadPoolTaskExecutor, where maxPoolSize
 * sets the thread count and corePoolSize only decides whether idle threads may end.
 */
package com.ixvelor.sfim.common.task;

/**
 * Settings of a task thread pool.
 */
public class ThreadPoolConfig {

    public static class ThreadPoolOptions {
        public final int corePoolSize;
        public final int maxPoolSize;
        public final long keepAliveMillis;
        public final boolean daemon;

        /**
         * @param corePoolSize    threads kept while idle
         * @param maxPoolSize     most threads running at once
         * @param keepAliveMillis how long an idle thread above the core size lives
         * @param daemon          whether the threads are daemon threads
         */
        public ThreadPoolOptions(int corePoolSize, int maxPoolSize, long keepAliveMillis, boolean daemon) {
            this.corePoolSize = corePoolSize;
            // Clamped to at least 1, since a pool of zero or fewer threads cannot be built; 0 or
            // -3 both become 1.
            this.maxPoolSize = Math.max(1, maxPoolSize);
            this.keepAliveMillis = keepAliveMillis;
            this.daemon = daemon;
        }
    }
}
