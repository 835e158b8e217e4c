package com.ixvelor.sfim.common.task;

import com.ixvelor.sfim.common.api.TaskExecutor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A TaskExecutor with its own pool, sized by the factory's options, instead of the shared io pool.
 * Up to maxSize tasks run at once and the rest wait in an unbounded queue; when coreSize is below
 * maxSize, idle threads end after the keep-alive.
 */
public class ThreadPoolTaskExecutor extends TaskExecutor {
    private final ThreadPoolExecutor pool;
    private final List<Future<?>> pending = new LinkedList<>();

    public ThreadPoolTaskExecutor(NamedThreadFactory factory) {
        ThreadPoolConfig.ThreadPoolOptions options = factory.getOptions();
        pool = new ThreadPoolExecutor(options.maxSize, options.maxSize, options.keepAliveMillis,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory);
        pool.allowCoreThreadTimeOut(options.coreSize < options.maxSize && options.keepAliveMillis > 0);
    }

    @Override
    public void execute(Runnable runnable) {
        synchronized (pending) {
            for (Iterator<Future<?>> it = pending.iterator(); it.hasNext(); ) {
                if (it.next().isDone()) {
                    it.remove();
                }
            }
            pending.add(pool.submit(runnable));
        }
    }

    @Override
    public void cancelAll() {
        synchronized (pending) {
            for (Future<?> f : pending) {
                f.cancel(true);
            }
            pending.clear();
        }
    }
}
