package com.ixvelor.sfim.contact.callback;

/**
 * Result of a request for buddy details; the same contract as BuddyCallback (onSuccess and
 * onFailure).
 */
public abstract class RequestCallback<T> extends BuddyCallback<T> {
}
