package com.netease.nimlib.sdk;

/** Stand-in for the IM SDK: a request result that can be cancelled. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
