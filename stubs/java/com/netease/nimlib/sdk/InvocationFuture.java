package com.netease.nimlib.sdk;

/** Stand-in for the IM SDK: the pending result of a request. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
