/*
 * Collects analytics through one lazily created shared instance. init stores the user id, sets up
 * device info and the SfGather SDK under an id built from the user id and app version. Every
 * static helper drops events with an empty name, builds a property map and passes it to sendEvent.
 * sendEvent forwards the event to DataLoadTasks.trackEvent with the stored uid.
 */
package com.ixvelor.sfim.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.device.DeviceInfo;
import com.sf.gather.SfGather;

import java.util.HashMap;
import java.util.Map;

public class Analytics{
    public static final String TAG = "b";
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static Analytics instance;

    /**
     * Assigned at the start of init, so it keeps its value even when SDK setup later throws.
     */
    private String uid;

    private Analytics() {
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Any exception from DeviceInfo or SfGather setup is logged with its stack trace and not
     * rethrown, so callers carry on without analytics setup.
     */
    public void init(Context context, String uid) {
        this.uid = uid;
        try {
            DeviceInfo.init(context);
            // For example, uid "42" and version name "3.1" give the id "42:3.1".
            String uuid = uid + ":" + DeviceInfo.getVersionName();
            SfGather.sharedInstance().init(context, CurrentOperatorHolder.current.getSfGatherUrl(), "YOUR_APP_ID", "YOUR_APP_KEY", uuid);
            SfGather.sharedInstance().setUid(uid);
        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Events go through DataLoadTasks with the stored uid, which is null until init runs.
     */
    public void sendEvent(String strEventId, Map<String, String> properties) {
        DataLoadTasks.getInstance().trackEvent(false, strEventId, properties, uid);
    }

    public void trackActivity(Activity activity) {

    }

    /**
     * The key and value are stored as given, without any emptiness check.
     */
    public static void onEventParam(String eventName, String key, String value) {
        if (!TextUtils.isEmpty(eventName)) {
            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            Analytics.getInstance().sendEvent(eventName, map);
        }
    }

    /**
     * The event is sent with an empty property map.
     */
    public static void onEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            HashMap<String, String> map = new HashMap<>();
            Analytics.getInstance().sendEvent(eventName, map);
        }
    }
    /** Sends eventName; a non-empty label goes along as the "label" property. */
    public static void onEvent(Context context, String eventName, String label) {
        if (!TextUtils.isEmpty(eventName)) {
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(label)) {
                map.put("label", label);
            }
            Analytics.getInstance().sendEvent(eventName, map);
        }
    }

    /** Sends action with its category and a non-empty label as properties. */
    public static void trackEvent(Context context, String category, String action, String label) {
        // Category is always put, even when empty or null; only label is filtered.
        if (!TextUtils.isEmpty(action)) {
            Map<String, String> map = new HashMap<>();
            map.put("category", category);
            if (!TextUtils.isEmpty(label)) {
                map.put("label", label);
            }
            Analytics.getInstance().sendEvent(action, map);
        }
    }

    public void flush() {
    }

}
