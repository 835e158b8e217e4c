/*
 * A thread that runs its own Looper and sends what-only messages to the callback it was given.
 */
package com.sf.gather.util;

import android.os.Handler;
import android.os.Looper;

public class WorkerThread extends Thread {

    private Handler.Callback callback;

    private Handler handler;

    /**
     * The thread starts at once, but the handler is only created inside run(), so early send calls
     * return false and early remove calls do nothing.
     */
    public WorkerThread(String name, Handler.Callback callback) {
        super(name);
        this.callback = callback;
        start();
    }

    public void removeMessages(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public void removeCallbacks(Object token) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(token);
        }
    }

    public boolean sendDelayed(int what, long delayInMillis) {
        if (handler != null) {
            return handler.sendEmptyMessageDelayed(what, delayInMillis);
        }
        return false;
    }

    public boolean send(int what) {
        if (handler != null) {
            return handler.sendEmptyMessage(what);
        }
        return false;
    }

    @Override
    public void run() {
        super.run();
        Looper.prepare();
        // The handler is bound to this thread's looper, so the callback always runs here rather
        // than on the sender's thread.
        handler = new Handler(Looper.myLooper(), callback);
        // Blocks and dispatches messages; nothing in this class makes it return.
        Looper.loop();
    }
}
