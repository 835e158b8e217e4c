/*
 * The host app implements call and answers through the nested callback, which RequestManager
 * adapts to its own callback type.
 */
package com.zenrinex.baselibrary.request;

import java.lang.reflect.Type;

/**
 * Set by the host app on RequestManager: performs one request of the library and reports the
 * decoded answer.
 */
public interface RequestInterceptor {

    <T1, T2> void call(String url, T1 params, Type genericType, RequestCallback2<T2> callback);

    /**
     * A separate type from the network package's RequestCallback2; onNext carries the decoded
     * answer.
     */
    interface RequestCallback2<T> {
        void onNext(T value);

        void onError(Throwable e);
    }
}
