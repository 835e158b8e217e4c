package com.ixvelor.sfim.contact.callback;

/**
 * Result of a contact request: onSuccess with the data, or a failure with an error code and a
 * message. The failure hooks chain (onError to onFailure to onFailed), so a subclass overrides the
 * one it likes and still hears every failure reported through an earlier one.
 */
public abstract class BuddyCallback<T> {

    public abstract void onSuccess(T data);

    public void onError(String code, String message) {
        onFailure(code, message);
    }

    public void onFailure(String code, String message) {
        onFailed(code, message);
    }

    public void onFailed(String code, String message) {
    }
}
