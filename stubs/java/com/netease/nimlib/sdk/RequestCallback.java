package com.netease.nimlib.sdk;

/** Stand-in for the IM SDK: result callback of a request (code = failure code). */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
