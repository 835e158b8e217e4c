package com.netease.nimlib.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the IM SDK: the observers registered for one kind of event. */
public class ObserverList<T> {
    private final List<Observer<T>> observers = new ArrayList<Observer<T>>();

    public synchronized void observe(Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register && observer != null) {
            observers.add(observer);
        }
    }

    public void fire(T event) {
        List<Observer<T>> copy;
        synchronized (this) {
            copy = new ArrayList<Observer<T>>(observers);
        }
        for (Observer<T> observer : copy) {
            observer.onEvent(event);
        }
    }
}
