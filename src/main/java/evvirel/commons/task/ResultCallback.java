/*
 * Receives task start, success and error; only onStart has a default body, which does nothing.
 */
package evvirel.commons.task;

/**
 * 结果回调
 */
public abstract class ResultCallback<D> {

    public void onStart(Object param) {
        //do nothing
    }

    public abstract void onSuccess(D value);

    public abstract void onError(Throwable error);
}
