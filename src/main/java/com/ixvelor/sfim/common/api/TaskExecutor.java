/*
 * Runs background work on two static thread pools and delivers results on the main thread. The
 * static executeTask pair wraps a BackgroundWork in an AsyncTask whose result or exception reaches
 * a WorkCallback, or an Emitter behind a Cancellable; single picks a one-thread pool instead of
 * the io pool. Instances track their own io-pool submissions in pending so cancelAll can interrupt
 * them, and executeTask(Task) posts the result of doInBackground back through the main-thread
 * Handler.
 */
package com.ixvelor.sfim.common.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import evvirel.commons.task.LifecycleTask;

/**
 * 统一处理异步任务,在线程池中执行后台任务,并在主线程回调结果
 */
public class TaskExecutor extends LifecycleTask {

    /**
     * Core size 1, maximum 3, with non-daemon threads; with an unbounded queue the pool only grows
     * past its core size when the queue is full, so in practice queued work runs one item at a
     * time.
     */
    private static ExecutorService ioExecutor = new ThreadPoolExecutor(1, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            final Thread t = new Thread(r, "SF_IO_TASK_EXECUTOR");
            t.setDaemon(false);
            return t;
        }
    }, new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Exactly one thread, so work submitted with single set to true runs in submission order.
     */
    private static ExecutorService singleExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            final Thread t = new Thread(r, "SF_IO_TASK_EXECUTOR");
            t.setDaemon(false);
            return t;
        }
    }, new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Returns the AsyncTask so the caller can cancel it; once cancelled, AsyncTask skips
     * onPostExecute and the callback is not called.
     */
    public static AsyncTask executeTask(BackgroundWork task, WorkCallback callback, boolean single) {
        final WorkAsyncTask asyncTask = new WorkAsyncTask(task, callback);
        //noinspection deprecation
        asyncTask.executeOnExecutor(single ? singleExecutor : ioExecutor);
        return asyncTask;
    }

    private static TaskExecutor instance;

    /**
     * Shared instance for plain background work (execute / executeTask) on the io pool.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    // Work submitted through this instance and not yet finished; cancelAll cancels it.
    private final List<Future<?>> pending = new LinkedList<>();

    public TaskExecutor() {
    }

    public TaskExecutor(Activity activity) {
        super(activity);
    }

    public TaskExecutor(Fragment fragment) {
        super(fragment);
    }


    /**
     * 执行耗时操作
     *
     * @param task    后台任务
     * @param emitter 在主线程回调
     */
    @SuppressWarnings("unchecked")
    protected static Cancellable executeTask(BackgroundWork task, final Emitter emitter, boolean single) {
        // Adapts the emitter to a WorkCallback; both callbacks run on the main thread through
        // AsyncTask.onPostExecute.
        final AsyncTask asyncTask = executeTask(task, new WorkCallback() {
            @Override
            public void onResult(Object result) {
                emitter.next(result);

            }

            @Override
            public void onError(Throwable error) {
                emitter.error(error);
            }
        }, single);

        return new Cancellable() {
            @Override
            public void cancel() {
                // Passing true also interrupts the worker thread if compute is still running.
                asyncTask.cancel(true);
            }
        };
    }

    /**
     * Runs the runnable on the io pool.
     */
    public void execute(Runnable runnable) {
        synchronized (pending) {
            // Drops finished futures on each submission so the list holds only unfinished work and
            // does not keep growing.
            for (Iterator<Future<?>> it = pending.iterator(); it.hasNext(); ) {
                if (it.next().isDone()) {
                    it.remove();
                }
            }
            // Submitting under the same lock as cancelAll means new work is either cancelled by a
            // concurrent cancelAll or added after it finishes.
            pending.add(ioExecutor.submit(runnable));
        }
    }

    /**
     * Runs task.doInBackground on the io pool, then hands its result to task.onPostExecute on the
     * main thread. A task cancelled by cancelAll gets no onPostExecute.
     */
    public void executeTask(final Task task) {
        execute(new Runnable() {
            @Override
            public void run() {
                final Object result;
                try {
                    // An exception is only logged; onPostExecute is not called for a failed task.
                    result = task.doInBackground();
                } catch (Exception e) {
                    Log.e("TaskExecutor", "task failed", e);
                    return;
                }
                // cancelAll interrupts the running thread through cancel(true); checking the flag
                // here skips posting a result for work cancelled while doInBackground ran.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // Posting through MAIN is what puts onPostExecute on the main thread.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }

    /**
     * Cancels the work of this instance that has not finished, interrupting running work.
     */
    public void cancelAll() {
        synchronized (pending) {
            // Queued work never starts once cancelled and running work is interrupted; the list is
            // cleared afterwards because none of these futures can be resumed.
            for (Future<?> f : pending) {
                f.cancel(true);
            }
            pending.clear();
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Work for executeTask: doInBackground runs off the main thread, onPostExecute on it.
     */
    public static abstract class Task {
        public abstract Object doInBackground();

        public void onPostExecute(Object result) {
        }
    }

    public static abstract class BackgroundWork<T> {
        /**
         * A thrown exception is caught by WorkAsyncTask and passed to WorkCallback.onError rather
         * than reaching the pool.
         */
        public abstract T compute() throws Exception;
    }

    public static abstract class WorkCallback<T> {
        public abstract void onResult(T t);

        public abstract void onError(Throwable t);
    }


    private static class WorkAsyncTask extends AsyncTask<Object, Integer, Object> {

        private WorkCallback callback;
        private BackgroundWork task;

        /**
         * Set when compute throws, so onPostExecute can tell a caught exception from a result that
         * is itself an Exception object; the latter still goes to onResult.
         */
        private boolean failed = false;


        public WorkAsyncTask(BackgroundWork task, WorkCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            try {
                return task.compute();
            } catch (Exception e) {
                failed = true;
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (failed) {
                if (result instanceof Exception) {
                    if (callback != null) {
                        callback.onError((Exception) result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new UnknownError());
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }
    }
}
