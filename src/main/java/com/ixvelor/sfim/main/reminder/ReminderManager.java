package com.ixvelor.sfim.main.reminder;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread counts and red dots per reminder id (see MainTab.reminderId); the main tabs listen and
 * show them as badges. Listeners are called on the main thread.
 */
public class ReminderManager {

    public interface ReminderListener {
        void onReminderChanged(int reminderId, int count);
    }

    private static ReminderManager instance;

    private final SparseIntArray counts = new SparseIntArray();
    private final List<ReminderListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    /** Unread count of reminder 0 (the messages tab). */
    public void setType0Unread(int count) {
        update(0, count);
    }

    /** Unread count of reminder 1. */
    public void setType1Unread(int count) {
        update(1, count);
    }

    /** Unread count of reminder 2. */
    public void setType2Unread(int count) {
        update(2, count);
    }

    /**
     * Red dot of reminder 5 (the "Me" tab): a positive value shows it, any other hides it.
     */
    public void setType5Indicator(int indicator) {
        update(5, indicator > 0 ? 1 : 0);
    }

    public synchronized int getCount(int reminderId) {
        return counts.get(reminderId);
    }

    public synchronized void addListener(ReminderListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ReminderListener listener) {
        listeners.remove(listener);
    }

    private void update(final int reminderId, final int count) {
        final List<ReminderListener> targets;
        synchronized (this) {
            counts.put(reminderId, Math.max(count, 0));
            targets = new ArrayList<>(listeners);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ReminderListener listener : targets) {
                    listener.onReminderChanged(reminderId, getCount(reminderId));
                }
            }
        });
    }
}
