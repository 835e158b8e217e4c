/*
 * Wires the gather pipeline once per process and feeds app events through it. init builds the
 * store, the Gather, the JSON maker and the HTTP uploader, starts a HandlerThread for the close
 * timer, and may record an install or update event. Until init has run, trackEvent drops events
 * and setUid and flush do nothing. record runs on the caller's thread and hands each entity to the
 * maker's cache, saving any batch that comes back. The timer thread and flush both close the open
 * batch through closeBatch, so the cache is reached from two threads, while the lock on this
 * guards the fields init sets.
 */
package com.sf.gather;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sf.gather.core.Gather;
import com.sf.gather.http.HttpReportWorker;
import com.sf.gather.http.ReportConfig;
import com.sf.gather.log.Logger2;
import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;
import com.sf.gather.model.json.JsonEventMaker;
import com.sf.gather.store.ReportDao;
import com.sf.gather.util.AppUtil;

import java.util.Map;

/**
 * The app's entry point to the gather module: one Gather per process, events encoded as JSON,
 * batched by the maker's cache, stored in the report database and posted to the gather url.
 * A batch is closed when it is full or CLOSE_DELAY ms after the last event.
 */
public class SfGather implements Handler.Callback {

    private static final String TAG = "SfGather";
    /**
     * The only message the closer handler acts on; removing it before resending keeps at most one
     * close pending.
     */
    private static final int WHAT_CLOSE = 1;
    /**
     * In milliseconds, as passed to sendEmptyMessageDelayed.
     */
    private static final long CLOSE_DELAY = 5000;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final SfGather INSTANCE = new SfGather();

    private Gather gather;
    private EventMaker eventMaker;
    /**
     * Bound to the looper of the HandlerThread started in init, so delayed closes run there rather
     * than on the caller's thread.
     */
    private Handler closer;

    private SfGather() {
    }

    public static SfGather sharedInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the store, the uploader and the maker for appId; deviceId replaces the device's own
     * id in every message. A second call only changes the device id. Sends the install event on
     * the first start and the update event when the app version changed.
     */
    public synchronized void init(Context context, String url, String appId, String appKey, String deviceId) {
        // Every later call only swaps the device id; the url, appId and appKey given to it are
        // ignored.
        if (gather != null) {
            gather.setDeviceId(deviceId);
            return;
        }
        // The application context lives as long as the process, so the store, uploader and
        // preferences keep no shorter-lived context; if getApplicationContext returns null the
        // given context is used.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ReportDao store = new ReportDao(app, appId);
        Gather g = new Gather(app, appId, appKey, null, store);
        g.setDeviceId(deviceId);
        // The maker takes g and g takes the maker, so both exist before either is used; the same
        // maker is also handed to HttpReportWorker.
        EventMaker maker = new JsonEventMaker(g);
        g.setEventMaker(maker);
        g.getDao().setFlushListener(g);
        g.setReportWorker(new HttpReportWorker(app, appId, store, true, new ReportConfig(), url, maker));
        eventMaker = maker;
        // The thread is started before its looper is read, because getLooper returns null for a
        // thread that was never started.
        HandlerThread thread = new HandlerThread("SfGather-" + appId);
        thread.start();
        closer = new Handler(thread.getLooper(), this);
        gather = g;

        GatherPrefs prefs = new GatherPrefs(app, appId);
        String version = AppUtil.getAppVersion(app);
        // record uses gather and closer, so both are set above before this check. Example: with
        // version "1.2" stored and "1.3" running, deviceInfo(true) is recorded and "1.3" stored;
        // with no install mark, the install event is recorded and the version saved along with the
        // mark.
        if (prefs.isFirstInstall()) {
            record(maker.deviceInfo(false));
            prefs.markInstalled(version);
        } else if (prefs.isVersionChanged(version)) {
            record(maker.deviceInfo(true));
            prefs.setAppVersion(version);
        }
    }

    /**
     * Ignored before init.
     */
    public synchronized void setUid(String uid) {
        if (gather != null) {
            gather.setUid(uid);
        }
    }

    /** Records a custom event on page (may be null); dropped before init. */
    public void trackEvent(String eventName, String page, Map<String, String> properties) {
        EventMaker maker;
        // init sets eventMaker while holding this same lock, so a non-null maker read here means
        // init has returned and gather and closer are set when record runs.
        synchronized (this) {
            maker = eventMaker;
        }
        if (maker == null) {
            Logger2.debug(TAG, "not initialised, dropped " + eventName);
            return;
        }
        // Sent with type "event" and a null ref; page and properties go to the maker as given.
        record(maker.recordEvent(eventName, "event", page, null, properties));
    }

    /** Closes the open batch and writes every pending batch to the store now. */
    public void flush() {
        Gather g;
        synchronized (this) {
            g = gather;
        }
        if (g != null) {
            // The open batch is closed first so that its events are among those flushAsync writes;
            // this runs on the caller's thread, not the timer thread.
            closeBatch();
            g.flushAsync();
        }
    }

    /**
     * fit either returns a QueryModel, which is saved at once, or keeps the entity in the open
     * batch and the close timer restarts. Example: events at 0 s, 2 s and 4 s that never fill a
     * batch lead to one close at 9 s.
     */
    private void record(EventEntity entity) {
        QueryModel full = eventMaker.getQueryModelCache().fit(entity);
        if (full != null) {
            gather.save(full);
        } else {
            closer.removeMessages(WHAT_CLOSE);
            closer.sendEmptyMessageDelayed(WHAT_CLOSE, CLOSE_DELAY);
        }
    }

    /**
     * A null from closeOnce leaves nothing to save.
     */
    private void closeBatch() {
        QueryModel model = eventMaker.getQueryModelCache().closeOnce();
        if (model != null) {
            gather.save(model);
        }
    }

    /**
     * Runs on the HandlerThread. Returning true marks the close message as handled; returning
     * false leaves any other message to the Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_CLOSE) {
            closeBatch();
            return true;
        }
        return false;
    }
}
