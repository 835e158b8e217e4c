/*
 * Sends a schedule-cache request for one id, but only when the feature flag is on, and throttled
 * per task instance unless force is set.
 */
package com.ixvelor.sfim.common.task;

import android.content.Context;
import com.ixvelor.sfim.common.http.meeting2.ScheduleCacheRequest;
import com.ixvelor.sfim.main.manager.AppManager;

public class CachedScheduleTask extends BaseTask {
    private Context context;
    private long id;
    /**
     * Zero until the first send and kept per instance, so a new task object never throttles its
     * first send.
     */
    private long lastSyncTime;
    private boolean force;

    public CachedScheduleTask(Context context, long id, boolean force) {
        this.context = context;
        this.id = id;
        this.force = force;
    }

    @Override
    protected void run() {
        // The flag is checked before the timestamp is touched, so runs while disabled never start
        // a throttle window.
        if (!AppManager.getInstance().isEnabled("schedule_cache_sync"))
            return;
        long currentTimeMillis = System.currentTimeMillis();
        // Sync at most once every five minutes unless forced
        if (force || lastSyncTime == 0 || currentTimeMillis - lastSyncTime > 300000) {
            lastSyncTime = currentTimeMillis;
            new ScheduleCacheRequest(context, id).execute();
        }
    }
}
