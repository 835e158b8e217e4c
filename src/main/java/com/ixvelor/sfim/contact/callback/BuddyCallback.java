/*
 * Subclasses must implement onSuccess; a failure is ignored unless onFailure is overridden.
 */
package com.ixvelor.sfim.contact.callback;

/**
 * Result of a contact request: onSuccess with the data, or a failure with an error code and a
 * message (onFailure).
 */
public abstract class BuddyCallback<T> {

    public abstract void onSuccess(T data);

    public void onFailure(String code, String message) {
    }
}
