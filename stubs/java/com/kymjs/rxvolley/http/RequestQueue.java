package com.kymjs.rxvolley.http;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for RxVolley's RequestQueue: runs each request on a background thread and hands the
 * result to the main looper (or runs it in place where no main looper exists). The cache folder is
 * not used; responses are not cached.
 */
public class RequestQueue {
    private final HttpConnectStack stack;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "RxVolley");
        t.setDaemon(true);
        return t;
    });

    private RequestQueue(File cacheFolder, HttpConnectStack stack) {
        this.stack = stack;
    }

    public static RequestQueue newRequestQueue(File cacheFolder, HttpConnectStack stack) {
        return new RequestQueue(cacheFolder, stack);
    }

    public void add(String url, int method, int contentType, HttpParams params, int timeout,
                    HttpCallback callback) {
        executor.execute(() -> {
            HttpConnectStack.Response r;
            try {
                r = stack.perform(url, method, contentType, params, timeout);
            } catch (Exception e) {
                deliver(() -> fail(callback, -1, String.valueOf(e)));
                return;
            }
            if (r.status < 200 || r.status >= 300) {
                String msg = r.body.length > 0 ? new String(r.body) : "HTTP " + r.status;
                deliver(() -> fail(callback, r.status, msg));
                return;
            }
            try {
                callback.onSuccessInAsync(r.body);
            } catch (RuntimeException e) {
                deliver(() -> fail(callback, -1, String.valueOf(e)));
                return;
            }
            deliver(() -> {
                try {
                    callback.onSuccess(r.headers, r.body);
                } finally {
                    callback.onFinish();
                }
            });
        });
    }

    private static void fail(HttpCallback callback, int errorNo, String msg) {
        try {
            callback.onFailure(errorNo, msg);
        } finally {
            callback.onFinish();
        }
    }

    private static void deliver(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(r);
        } else {
            r.run();
        }
    }
}
