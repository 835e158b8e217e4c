/*
 * Each new thread gets the next number from a shared counter and the daemon flag from the options;
 * the executor reads the same options back through getOptions() to size its pool.
 */
package com.ixvelor.sfim.common.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named name#1, name#2 … and carries the options of the pool they serve.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final ThreadPoolConfig.ThreadPoolOptions options;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name, ThreadPoolConfig.ThreadPoolOptions options) {
        this.name = name;
        this.options = options;
    }

    public ThreadPoolConfig.ThreadPoolOptions getOptions() {
        return options;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet starts at 1 and gives threads created at the same moment different
        // numbers.
        Thread thread = new Thread(r, name + "#" + count.incrementAndGet());
        thread.setDaemon(options.daemon);
        return thread;
    }
}
