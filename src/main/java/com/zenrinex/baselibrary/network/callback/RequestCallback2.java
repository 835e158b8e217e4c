/*
 * RequestManager.request calls exactly one of these, onError also when no interceptor is set.
 */
package com.zenrinex.baselibrary.network.callback;

/** Outcome of a RequestManager request. */
public interface RequestCallback2<T> {

    void onSuccess(T bean);

    void onError(Throwable throwable);
}
