/*
 * Collects events for one app id: it saves them through a batching writer and prompts a
 * ReportWorker to upload them. It keeps counts of events made, saved and reported, plus the time
 * of the last self-count, and writes each back to GatherPrefs whenever it changes so the values
 * survive restarts. The writer reports stored rows through onEventSaveToDb, and the worker reports
 * upload results through onEventReportNormal and onEventReportAbnormal. Once a day by default, a
 * normal report also triggers a self-count event carrying the totals. Flushes run either on the
 * caller's thread or on a dedicated WorkerThread through handleMessage.
 */
package com.sf.gather.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sf.commonlibrary.util.DeviceUtil;
import com.sf.gather.EventMaker;
import com.sf.gather.GatherPrefs;
import com.sf.gather.http.ReportWorker;
import com.sf.gather.log.Logger2;
import com.sf.gather.model.QueryModel;
import com.sf.gather.store.ReportBatchWriter;
import com.sf.gather.store.ReportDao;
import com.sf.gather.util.DeviceInfo;
import com.sf.gather.util.WorkerThread;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Gather implements Handler.Callback, ReportBatchWriter.FlushListener, ReportWorker.ReportListener {

    public static final String ANDROID = "android";

    private static final String TAG = "Gather";

    protected static final int WHAT_FLUSH = 1;

    protected String deviceId;

    /**
     * When false, save() drops events without storing them or scheduling an upload.
     */
    protected boolean storeAble = true;

    protected Context context;

    protected ReportBatchWriter dao;

    protected String appId;

    protected EventMaker eventMaker;

    protected WorkerThread threadHandler;

    protected GatherPrefs prefManager;

    /**
     * The counters start from the values stored in GatherPrefs (see initPref) and are written back
     * after every change.
     */
    protected AtomicInteger totalMakeEvent;

    protected AtomicInteger totalSaveEvent;

    protected AtomicInteger totalReportNormalEvent;

    protected AtomicInteger totalReportAbnormalEvent;

    protected String secretCode;

    protected ReportWorker reportWorker;    // event report process

    /**
     * -1 on both coordinates means no known location, the same pair DeviceInfo.getLocation returns
     * on failure.
     */
    private double latitude = -1d;

    private double longitude = -1d;

    private String uid = null;
    private String secUid = null;
    private String loginType = null;

    protected boolean doSelfCount = true;

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, so a self-count is written at most about once per day of
     * report end times.
     */
    protected Long selfCountInterval = 24 * 3600 * 1000L;

    /**
     * End time of the last self-count or abnormal report; if nothing is stored, it starts at
     * construction time, so the first self-count waits a full interval.
     */
    private long lastSelfCountTime;

    protected Gather() {
    }

    /**
     * The order matters: prefManager must exist before initPref reads it, and context must be set
     * because initPref may query DeviceInfo with it.
     */
    protected Gather(Context context, String appId, String secretCode) {
        this.appId = appId;
        this.secretCode = secretCode;
        this.context = context.getApplicationContext();
        this.prefManager = new GatherPrefs(context.getApplicationContext(), appId);
        initPref();
        this.threadHandler = new WorkerThread("Gather-" + appId, this);
    }

    /**
     * The given worker is only stored here; unlike setReportWorker, this does not register this
     * object as the worker's listener.
     */
    public Gather(Context context, String appId, String secCode,
                  ReportWorker reportWorker, ReportDao dao) {
        this(context, appId, secCode);
        this.deviceId = DeviceUtil.getDeviceId(context.getApplicationContext());
        this.reportWorker = reportWorker;
        this.dao = new ReportBatchWriter(dao);
    }

    public void flushAsync() {
        // Returns at once; if the worker thread has not yet built its handler, the message is not
        // queued and no flush happens.
        this.threadHandler.send(WHAT_FLUSH);
    }

    public void flushSync() {
        // Flushes on the calling thread and blocks it until the writer finishes.
        this.dao.flushAll();
    }

    /**
     * get the appId of this Instance
     */
    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    public ReportBatchWriter getDao() {
        return dao;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public double[] getLocation() {
        // Returns a new array on each call, so callers cannot change the stored coordinates.
        return new double[]{latitude, longitude};
    }

    public String getLoginType() {
        return loginType;
    }

    public ReportWorker getReportWorker() {
        return reportWorker;
    }

    public String getSecUid() {
        return secUid;
    }

    public String getSecretCode() {
        return secretCode;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return "2.2.0";
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_FLUSH:
                this.dao.flushAll();
                break;
        }
        return false;
    }

    protected void initPref() {
        totalMakeEvent = new AtomicInteger(prefManager.getInt("total_make_event"));
        totalSaveEvent = new AtomicInteger(prefManager.getInt("total_save_event"));
        totalReportNormalEvent = new AtomicInteger(prefManager.getInt("total_report_normal_event"));
        totalReportAbnormalEvent = new AtomicInteger(prefManager.getInt("total_report_abnormal_event"));
        // The second argument is the default, so a first run counts the self-count interval from
        // now.
        lastSelfCountTime = prefManager.getLong("self_count_last_time", System.currentTimeMillis());
        double[] location = new double[]{-1d, -1d};
        String locationString = prefManager.getLocation();
        // A stored "-1,-1" is the no-location sentinel, so the device is asked again instead of
        // reusing it.
        if (TextUtils.isEmpty(locationString) || "-1,-1".equals(locationString)) {
            location = DeviceInfo.getLocation(context);
        } else {
            String[] l = locationString.split(",");
            if (l.length == 2) {
                for (int i = 0; i < l.length; i++) {
                    try {
                        // A part that fails to parse leaves its slot at -1; for example,
                        // "31.2,abc" gives latitude 31.2 and longitude -1.
                        location[i] = Double.valueOf(l[i]);
                    } catch (Exception e) {
                        Logger2.error(TAG, "", e);
                    }
                }
            } else {
                location = DeviceInfo.getLocation(context);
            }
        }
        latitude = location[0];
        longitude = location[1];
    }

    public boolean isDoSelfCount() {
        return doSelfCount;
    }

    public boolean isStoreAble() {
        return storeAble;
    }

    @Override
    public void onEventReportAbnormal(int count, long endTime) {
        lastSelfCountTime = endTime;
        prefManager.setLong("self_count_last_time", lastSelfCountTime);
        int newCount = totalReportAbnormalEvent.addAndGet(count);
        prefManager.setInt("total_report_abnormal_event", newCount);
    }

    @Override
    public void onEventReportNormal(int count, long endTime) {
        int newCount = totalReportNormalEvent.addAndGet(count);
        prefManager.setInt("total_report_normal_event", newCount);
        synchronized (selfCountInterval) {
            // Example: with the default interval, lastSelfCountTime 1,000 and endTime 86,401,001,
            // the difference is 86,400,001, which exceeds 86,400,000, so a self-count is written.
            if (doSelfCount && (endTime - lastSelfCountTime) > selfCountInterval) {
                // Without an event maker no self-count row is saved, but the clock below still
                // advances.
                if (eventMaker != null) {
                    HashMap<String, String> values = new HashMap<>(4);
                    values.put("total_make_event", totalMakeEvent.toString());
                    values.put("total_save_event", totalSaveEvent.toString());
                    values.put("total_report_normal_event", totalReportNormalEvent.toString());
                    values.put("total_report_abnormal_event", totalReportAbnormalEvent.toString());
                    values.put("self_count_last_time", Long.toString(endTime));
                    QueryModel selfCount = eventMaker.makeSelfCountQuery(values);
                    dao.save(selfCount);
                }
                lastSelfCountTime = endTime;
                prefManager.setLong("self_count_last_time", lastSelfCountTime);
            }
        }
    }

    @Override
    public void onEventSaveToDb(int count) {
        int newCount = totalSaveEvent.addAndGet(count);
        prefManager.setInt("total_save_event", newCount);
        if (reportWorker != null) {
            Logger2.debug(TAG, "onEventSaveToDb-tryReport");
            reportWorker.schedule();
        }

    }

    protected void recordEventMake() {
        // Persists the new total immediately, so every made event costs one preference write.
        int counter = totalMakeEvent.incrementAndGet();
        prefManager.setInt("total_make_event", counter);
    }

    public void save(QueryModel queryModel) {
        // The worker is poked on every save; its schedule() decides whether a new attempt is
        // actually queued.
        if (storeAble) {
            dao.save(queryModel);
            if (reportWorker != null) {
                Logger2.debug(TAG, "save-tryReport");
                reportWorker.schedule();
            }
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDoSelfCount(boolean doSelfCount) {
        this.doSelfCount = doSelfCount;
    }

    public void setEventMaker(EventMaker eventMaker) {
        this.eventMaker = eventMaker;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Persisted so that initPref on the next start reuses these coordinates instead of asking
        // the device.
        prefManager.saveLocation(latitude, longitude);
    }

    /**
     * @param max max event cache
     */
    public void setMaxCache(int max) {
        dao.setMaxPending(max);
    }

    public void setReportWorker(ReportWorker reportWorker) {
        // Detaches the old worker's listener first so it stops sending results here; the new
        // worker must be non-null.
        if (this.reportWorker != null) {
            this.reportWorker.setGather(null);
        }
        this.reportWorker = reportWorker;
        this.reportWorker.setGather(this);
    }

    public void setSelfCountInterval(long selfCountInterval) {
        // Takes effect on the next normal report, when the elapsed time is compared against it.
        this.selfCountInterval = selfCountInterval;
    }

    public void setStoreAble(boolean storeAble) {
        this.storeAble = storeAble;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUid(String uid, String loginType) {
        this.uid = uid;
        this.loginType = loginType;
    }

    public void setUid(String uid, String loginType, String secUid) {
        this.uid = uid;
        this.secUid = secUid;
        this.loginType = loginType;
    }
}
