/*
 * Wraps a ThreadPoolExecutor and remembers the Future of each submitted task so cancelAll can
 * reach them; the list is guarded by its own lock and pruned of finished tasks on every execute.
 */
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
 * A TaskExecutor running its work on its own pool, sized by the factory's options: up to
 * maxPoolSize threads, idle ones ending after keepAliveMillis.
 */
public class ThreadPoolTaskExecutor extends TaskExecutor {

    private final ThreadPoolExecutor pool;
    private final List<Future<?>> pending = new LinkedList<>();

    public ThreadPoolTaskExecutor(NamedThreadFactory factory) {
        // Example: options (1, 4, 0 ms) give four threads that may end after 1 ms idle, while
        // options (4, 4, …) keep four threads for good.
        ThreadPoolConfig.ThreadPoolOptions options = factory.getOptions();
        // Core and max are both maxPoolSize; keep-alive is raised to at least 1 ms because core
        // threads allowed to time out need a positive keep-alive.
        pool = new ThreadPoolExecutor(options.maxPoolSize, options.maxPoolSize,
                Math.max(1, options.keepAliveMillis), TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Threads beyond corePoolSize would never start with an unbounded queue, so all threads
        // are core threads that may time out.
        pool.allowCoreThreadTimeOut(options.corePoolSize < options.maxPoolSize);
    }

    @Override
    public void execute(Runnable runnable) {
        synchronized (pending) {
            for (Iterator<Future<?>> it = pending.iterator(); it.hasNext(); ) {
                // Dropping finished futures here keeps the list from growing with every task.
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
            for (Future<?> future : pending) {
                // Interrupts tasks already running and stops queued ones from starting; the pool
                // itself stays usable for later execute calls.
                future.cancel(true);
            }
            pending.clear();
        }
    }
}
