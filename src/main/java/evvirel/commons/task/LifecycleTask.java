/*
 * Runs a background job through AsyncTaskRunner, optionally bound to an Activity or Fragment held
 * only by weak reference, and relays the outcome to a ResultCallback. A subclass calls execute
 * with a Producer whose start receives an Emitter. The Emitter forwards next and error to the
 * runner's progress object, and start's Cancellable is returned as the background result. Execute
 * returns a Handle that cancels or queries the launched subscription. createCancelCallback builds
 * a consumer that cancels whatever Cancellable it is given.
 */
package evvirel.commons.task;

import android.app.Activity;
import android.support.v4.app.Fragment;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.ui.async.Subscription;

import java.lang.ref.WeakReference;

/**
 * 生命周期异步任务
 */
public abstract class LifecycleTask {

    /**
     * At most one of these is set, by whichever constructor ran; both null means execute launches
     * the task unbound.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;

    public LifecycleTask() {}

    public LifecycleTask(Activity activity) {
        if(activity == null) {
            throw new NullPointerException();
        }

        activityRef = new WeakReference<>(activity);
    }

    public LifecycleTask(Fragment fragment) {
        if(fragment == null) {
            throw new NullPointerException();
        }

        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Any parameter that is not a Cancellable, null included, is ignored.
     */
    public static AsyncTaskRunner.ObjectConsumer createCancelCallback() {
        return new AsyncTaskRunner.ObjectConsumer() {
            @Override
            public void accept(Object param) {
                if(param instanceof Cancellable) {
                    ((Cancellable) param).cancel();
                }
            }
        };
    }

    protected final <D> Handle execute(final Producer<D> producer, final ResultCallback<D> callback) {
        AsyncCallback<D> asyncCallback = new AsyncCallback<D>() {
            @Override
            public Object doInBackground(AsyncProgress<D> async) {
                // The producer's Cancellable, possibly null, becomes the background return value,
                // while emitted values travel separately through the Emitter.
                return producer.start(new Emitter<>(async));
            }

            @Override
            public void onSuccess(D value) {
                if(callback != null) {
                    callback.onSuccess(value);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if(callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onStart(Object p) {
                // Keeps the base class's start handling, then notifies the callback if one was
                // given.
                super.onStart(p);

                if(callback != null) {
                    callback.onStart(p);
                }
            }
        };

        Subscription subscription;
        // Branch order: no reference means unbound; only the fragment reference means
        // fragment-bound; otherwise the activity reference is used.
        if(activityRef == null && fragmentRef == null) {
            subscription = AsyncTaskRunner.launch(asyncCallback);
        } else if(activityRef == null) {
            Fragment fragment = fragmentRef.get();
            if(fragment == null) {
                // A bound task whose owner has already been garbage-collected fails here instead
                // of launching.
                throw new IllegalStateException("the fragment has been recycled.");
            }
            subscription = AsyncTaskRunner.launch(fragment, producer.isCancellable(), asyncCallback);
        } else {
            Activity activity = activityRef.get();
            if(activity == null) {
                throw new IllegalStateException("the activity has been recycled.");
            }
            subscription = AsyncTaskRunner.launch(activity, producer.isCancellable(), asyncCallback);
        }

        return new Handle(subscription);
    }

    /**
     * 可取消接口
     */
    public interface Cancellable {
        void cancel();
    }

    /**
     * 异步生产者
     */
    public static abstract class Producer<D> {

        /**
         * Called from the runner's doInBackground with an Emitter wrapping that run's progress
         * object.
         */
        protected abstract Cancellable start(Emitter<D> emitter);

        /**
         * Read only for activity- or fragment-bound launches; unbound launches ignore it.
         */
        protected boolean isCancellable() {
            return true;
        }
    }

    /**
     * 异步结果发射器
     */
    public static class Emitter<D> {
        private AsyncProgress<D> emitter;
        private Emitter(AsyncProgress<D> emitter) {
            this.emitter = emitter;
        }

        /**
         * next forwards to the progress object's complete, and error forwards to fail.
         */
        public void next(D value) {
            emitter.complete(value);
        }
        public void error(Throwable ex) {
            emitter.fail(ex);
        }
    }

    /**
     * 已提交任务的句柄
     */
    public static class Handle {
        private Subscription subscription;
        private Handle(Subscription subscription) {
            this.subscription = subscription;
        }

        /**
         * Cancel and the status queries delegate straight to the runner's subscription.
         */
        public void cancel() {
            subscription.cancel();
        }
        public boolean isCancelled() {
            return subscription.isCancelled();
        }
        public boolean isRunning() {
            return subscription.isRunning();
        }
    }
}
