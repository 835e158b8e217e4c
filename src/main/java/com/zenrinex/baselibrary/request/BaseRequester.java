/*
 * Base class for network requesters tied to an activity or fragment lifecycle. request wraps a
 * RequestManager call in a Producer and passes it to LifecycleTask.execute, which returns a Handle
 * and delivers the result to the callback.
 */
package com.zenrinex.baselibrary.request;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zenrinex.baselibrary.RequestManager;
import com.zenrinex.baselibrary.network.callback.RequestCallback2;

import java.lang.reflect.Type;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;

public abstract class BaseRequester extends LifecycleTask {

    public BaseRequester(Activity activity) {
        super(activity);
    }

    public BaseRequester(Fragment fragment) {
        super(fragment);
    }

    /**
     * type tells RequestManager how to parse the reply. The compiler does not check it against T2,
     * so it must describe the callback's result type.
     */
    protected <T1, T2> Handle request(final String url, final T1 params, final Type type, ResultCallback<T2> callback) {
        Producer<T2> producer = new Producer<T2>() {
            // A successful reply is pushed to the callback through next, and a failure through
            // error.
            @Override protected Cancellable start(final Emitter<T2> emitter) {
                RequestManager.getInstance().request(url, params, type, new RequestCallback2<T2>() {
                    @Override public void onSuccess(T2 bean) {
                        emitter.next(bean);
                    }

                    @Override public void onError(Throwable throwable) {
                        emitter.error(throwable);
                    }
                });

                // This Cancellable has an empty body, so cancelling through it never reaches the
                // RequestManager request itself.
                return new Cancellable() {
                    @Override public void cancel() {
                    }
                };
            }
        };

        return execute(producer, callback);
    }

}
