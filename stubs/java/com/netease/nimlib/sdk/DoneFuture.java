package com.netease.nimlib.sdk;

/**
 * Stand-in for the IM SDK: a request that has already finished, in memory. setCallback hands the
 * result over at once, on the calling thread.
 */
public class DoneFuture<T> implements AbortableFuture<T> {
    private final T result;
    private final int code;

    private DoneFuture(T result, int code) {
        this.result = result;
        this.code = code;
    }

    public static <T> DoneFuture<T> success(T result) {
        return new DoneFuture<T>(result, 200);
    }

    public static <T> DoneFuture<T> failed(int code) {
        return new DoneFuture<T>(null, code);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (code == 200) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }

    @Override
    public boolean abort() {
        return false;
    }
}
