/*
 * Adapts doInBackground to Runnable so a task executor can run it; it always gets an empty params
 * array and its result is dropped.
 */
package com.ixvelor.sfim.common.task;

/**
 * Work run on a task executor's thread.
 */
public abstract class BackgroundTask implements Runnable {

    protected abstract Object[] doInBackground(Object[] params);

    @Override
    public void run() {
        doInBackground(new Object[0]);
    }
}
