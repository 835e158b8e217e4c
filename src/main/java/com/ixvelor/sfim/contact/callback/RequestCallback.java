package com.ixvelor.sfim.contact.callback;

/**
 * Result of a request for buddy details; the same contract as BuddyCallback (onSuccess, and the
 * failure hooks onError, onFailure, onFailed).
 */
public abstract class RequestCallback<T> extends BuddyCallback<T> {
}
