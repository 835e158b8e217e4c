/*
 * A process-wide singleton whose request method forwards each call to the static interceptor and
 * turns the interceptor's onNext and onError into onSuccess and onError on RequestCallback2. init
 * and setInterceptor are static, so they affect every caller.
 */
package com.zenrinex.baselibrary;

import android.content.Context;

import com.zenrinex.baselibrary.network.callback.RequestCallback2;
import com.zenrinex.baselibrary.request.RequestInterceptor;

import java.lang.reflect.Type;

/**
 * Sends the library's requests through the interceptor the host app sets (the app routes them to
 * its own API client). Without an interceptor every request fails.
 */
public class RequestManager {

    private static final RequestManager instance = new RequestManager();

    private static Context appContext;
    private static RequestInterceptor interceptor;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setInterceptor(RequestInterceptor requestInterceptor) {
        interceptor = requestInterceptor;
    }

    public static RequestManager getInstance() {
        return instance;
    }

    /** Posts params to url; the answer is decoded as type and handed to callback. */
    public <T1, T2> void request(String url, T1 params, Type type, final RequestCallback2<T2> callback) {
        // The interceptor is read once, so a later setInterceptor does not change a call already
        // under way.
        RequestInterceptor current = interceptor;
        if (current == null) {
            // This failure reaches callback at once, on the calling thread.
            callback.onError(new IllegalStateException("RequestManager has no interceptor"));
            return;
        }
        // callback runs on whatever thread the interceptor reports on.
        current.call(url, params, type, new RequestInterceptor.RequestCallback2<T2>() {
            @Override
            public void onNext(T2 value) {
                callback.onSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }
}
