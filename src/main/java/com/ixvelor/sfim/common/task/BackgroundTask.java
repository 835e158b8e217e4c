package com.ixvelor.sfim.common.task;

/**
 * Work handed to a {@link com.ixvelor.sfim.common.api.TaskExecutor}: run() calls doInBackground on
 * the executor's thread; its return value is not passed on.
 */
public abstract class BackgroundTask implements Runnable {

    protected abstract Object[] doInBackground(Object[] params);

    @Override
    public final void run() {
        doInBackground(new Object[0]);
    }
}
