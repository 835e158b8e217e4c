/*
 * Base class for upload workers. It owns a WorkerThread whose messages drive repeated report
 * attempts, an optional daily hour window, and the interval fields that subclasses adjust.
 * handleMessage calls reportOnce and, while isBackingOff returns true, queues the next attempt
 * after baseInterval plus currentInterval. schedule is the entry point that starts the loop, and
 * results go to the ReportListener set through setGather.
 */
package com.sf.gather.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sf.gather.log.Logger2;
import com.sf.gather.store.ReportDao;
import com.sf.gather.util.WorkerThread;

import java.util.Calendar;

public abstract class ReportWorker implements Handler.Callback {

    protected static final int WHAT_REPORT = 1;

    /**
     * In milliseconds, 30 seconds, added to currentInterval for each delay.
     */
    protected long baseInterval = 30000;

    protected long currentInterval = 0;

    private boolean enabled;

    private int endHour;

    protected Context context;

    protected ReportListener gather;

    private int startHour;

    /**
     * In milliseconds, 30 minutes, the upper bound on the extra backoff delay.
     */
    protected long maxInterval = 1800000L;

    protected String appId;

    protected ReportDao store;

    protected boolean scheduled;

    protected WorkerThread threadHandler;

    public ReportWorker(Context context, String appId, ReportDao store, boolean enabled) {
        this.context = context;
        this.appId = appId;
        this.store = store;
        this.enabled = enabled;
        this.threadHandler = new WorkerThread("ReportWorker-" + appId, this);
    }

    private boolean isHourAllowed(int hour) {
        return inRange(0, 23, hour);
    }

    private boolean inRange(int left, int right, int middle) {
        return left <= middle && middle <= right;
    }

    protected abstract boolean isBackingOff();

    protected boolean isInTimeWindow() {
        // Both hours default to 0, so with no call to setHours, or with an hour outside 0 to 23,
        // uploads are allowed at any time.
        if (!isHourAllowed(this.startHour) || !isHourAllowed(this.endHour) || this.startHour == this.endHour) {
            return true;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int left;
        int right;
        // Both ends are inclusive whole hours: a window of 9 to 17 allows 9:00 through 17:59.
        if (this.startHour < this.endHour) {
            left = this.startHour;
            right = this.endHour;
        } else {
            left = this.startHour;
            // When the window wraps midnight, for example 22 to 6, the range checked is 22 to 30,
            // and hours before the start hour are shifted into the next day.
            right = this.endHour + 24;
            if (hour < left) {
                hour += 24;
            }
        }
        return inRange(left, right, hour);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_REPORT:
                Logger2.debug("ReportWorker", "doReportInner=" + enabled + "; appId=" + appId);
                // When disabled, the message is consumed without queuing another, so the loop ends
                // until schedule() is called again.
                if (enabled) {
                    reportOnce();
                    if (isBackingOff()) {
                        threadHandler.sendDelayed(WHAT_REPORT, baseInterval + currentInterval);
                    }
                }
                break;
        }
        return false;
    }

    protected abstract void reportOnce();

    public abstract void schedule();

    public void setBaseInterval(long baseInterval) {
        this.baseInterval = baseInterval;
    }

    public void setGather(ReportListener gather) {
        this.gather = gather;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHours(int startHour, int endHour) {
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public void setMaxInterval(long maxInterval) {
        this.maxInterval = maxInterval;
    }

    public interface ReportListener {
        void onEventReportNormal(int count, long endTime);

        void onEventReportAbnormal(int count, long endTime);
    }
}
