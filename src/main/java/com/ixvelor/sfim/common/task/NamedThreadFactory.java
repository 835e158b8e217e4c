package com.ixvelor.sfim.common.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads "name-1", "name-2" ... and carries the options of the pool they belong to.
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
        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
        t.setDaemon(options.daemon);
        return t;
    }
}
