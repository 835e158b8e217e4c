package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Stand-in for the IM SDK: receives events from the observe* methods of the services. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
