package com.zenrinex.baselibrary.request;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zenrinex.baselibrary.network.RequestManager;
import com.zenrinex.baselibrary.network.callback.RequestCallback2;

import java.lang.reflect.Type;

public abstract class BaseRequester extends evvirel.commons.c.a {

    public BaseRequester(Activity activity) {
        super(activity);
    }

    public BaseRequester(Fragment fragment) {
        super(fragment);
    }

    /**
     * Adapts a RequestManager call to the producer/callback pair of the base class, so the result
     * is delivered through the base class's callback handling.
     */
    protected <T1, T2> evvirel.commons.c.a.d request(final String url, final T1 params, final Type type, evvirel.commons.c.b<T2> callback) {
        evvirel.commons.c.a.b<T2> producer = new evvirel.commons.c.a.b<T2>() {
            @Override protected evvirel.commons.c.a.a_2 a(final evvirel.commons.c.a.c<T2> emitter) {
                RequestManager.getInstance().request(url, params, type, new RequestCallback2<T2>() {
                    @Override public void onSuccess(T2 bean) {
                        emitter.a(bean);
                    }

                    @Override public void onError(Throwable throwable) {
                        emitter.a(throwable);
                    }
                });

                // The returned handle does nothing when invoked, so the underlying RequestManager
                // request keeps running after a cancel.
                return new evvirel.commons.c.a.a_2() {
                    @Override public void a() {
                    }
                };
            }
        };

        return a(producer, callback);
    }

}
