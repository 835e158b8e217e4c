/*
 * Shares one process-wide location source among callers. register/unregister and
 * registerListener/unregisterListener all run on the main thread and decide whether system updates
 * stay on. Each system fix is stored and sent to a ReverseGeocoder, whose results get the fix's
 * accuracy and time and go to every listener. startUpdates subscribes to all enabled providers at
 * once and seeds the first result from their newest cached fix.
 */
package com.ixvelor.sfim.location.geocode;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixvelor.sfim.common.util.sys.PermissionUtil;
import com.ixvelor.sfim.location.model.LocationListener2;
import com.ixvelor.sfim.location.model.NimLocation2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's location: fixes from the system LocationManager (every enabled provider but the
 * passive one), each resolved to an address by ReverseGeocoder and handed to the registered
 * listeners on the main thread. Updates run while MainActivity is registered or any listener is;
 * a new listener gets the last resolved location at once.
 */
public class LocationHelper {
    /** No location provider is enabled, or there is no context to ask. */
    public static final int ERROR_NO_PROVIDER = 1;
    /** The app does not hold a location permission. */
    public static final int ERROR_NO_PERMISSION = 2;

    /**
     * Minimum interval and distance passed with every provider request.
     */
    private static final long MIN_TIME_MS = 2000;
    private static final float MIN_DISTANCE_M = 10;

    private static LocationHelper instance;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * True when a provider other than the passive one is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && !enabledProviders(manager).isEmpty();
    }

    private static List<String> enabledProviders(LocationManager manager) {
        // Copied into a new list so the passive provider can be removed without touching the
        // manager's list.
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LocationListener2> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private LocationManager manager;
    private ReverseGeocoder geocoder;
    /**
     * Last raw fix from any provider; its accuracy and time are copied onto each geocoded result.
     */
    private Location lastFix;
    /**
     * registered keeps updates on for the register caller even with no listeners; updating is true
     * exactly while systemListener is subscribed.
     */
    private boolean registered;
    private boolean updating;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastFix = location;
            // Every fix restarts reverse geocoding, so listeners hear about it only once an
            // address result comes back.
            geocoder().restart(location.getLatitude(), location.getLongitude(), false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationHelper() {
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps updates running until unregister (MainActivity's lifetime).
     */
    public void register(Context context) {
        init(context);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                registered = true;
                startUpdates();
            }
        });
    }

    public void unregister() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                registered = false;
                stopUpdatesIfUnused();
            }
        });
    }

    /**
     * Adds the listener and starts updates if needed. The listener at once gets the last resolved
     * location, or a location with only an error code when updates cannot run.
     */
    public void registerListener(final LocationListener2 listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A listener added twice is stored once, but it still gets the immediate callback
                // each time.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                // Called on every registration; when updates already run it returns 0 at once.
                int error = startUpdates();
                NimLocation2 last = LocationSettings.getLastLocation();
                // An error wins over a stored location: the listener gets a NimLocation2 with only
                // the error code. With no error and nothing stored yet, it gets nothing until a
                // geocoded result arrives.
                if (error != 0) {
                    NimLocation2 failed = new NimLocation2();
                    failed.setErrorCode(error);
                    listener.onLocation(failed);
                } else if (last != null) {
                    listener.onLocation(last);
                }
            }
        });
    }

    public void unregisterListener(final LocationListener2 listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
                stopUpdatesIfUnused();
            }
        });
    }

    /**
     * Straight-line distance in metres between two points given as {"latitude", "longitude"}.
     */
    public String getDistance(JSONObject from, JSONObject to) throws JSONException {
        float[] result = new float[1];
        // The result is a float in metres as a string, such as "1234.5"; a missing or non-numeric
        // key throws JSONException.
        Location.distanceBetween(from.getDouble("latitude"), from.getDouble("longitude"),
                to.getDouble("latitude"), to.getDouble("longitude"), result);
        return String.valueOf(result[0]);
    }

    /** Main thread only. Returns 0 when updates run, else an ERROR_ code. */
    private int startUpdates() {
        if (updating) {
            return 0;
        }
        // Checks run in order: no context, then neither fine nor coarse permission, then no
        // enabled provider; the first that fails decides the code.
        if (context == null) {
            return ERROR_NO_PROVIDER;
        }
        if (!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return ERROR_NO_PERMISSION;
        }
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager == null ? new ArrayList<String>() : enabledProviders(manager);
        if (providers.isEmpty()) {
            return ERROR_NO_PROVIDER;
        }
        Location known = null;
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, systemListener, Looper.getMainLooper());
            Location l = manager.getLastKnownLocation(provider);
            // Keeps the newest cached fix across providers by its time; a GPS fix at time 1000
            // loses to a network fix at 5000.
            if (l != null && (known == null || l.getTime() > known.getTime())) {
                known = l;
            }
        }
        updating = true;
        // Starts from the fix the providers already hold, so listeners need not wait for a move.
        if (known != null && lastFix == null) {
            systemListener.onLocationChanged(known);
        }
        return 0;
    }

    private void stopUpdatesIfUnused() {
        if (updating && !registered && listeners.isEmpty()) {
            // manager is non-null here because updating is set only after startUpdates obtained
            // it.
            manager.removeUpdates(systemListener);
            updating = false;
        }
    }

    private ReverseGeocoder geocoder() {
        if (geocoder == null) {
            geocoder = new ReverseGeocoder(context, new ReverseGeocoder.ResultCallback() {
                @Override
                public void onResult(NimLocation2 location) {
                    if (lastFix != null) {
                        // Copied from the newest raw fix at the time the result arrives, which may
                        // be newer than the fix that was geocoded.
                        location.setAccuracy(lastFix.getAccuracy());
                        location.setTime(lastFix.getTime());
                    }
                    // The copy-on-write list lets listeners be added or removed during this loop
                    // without an exception.
                    for (LocationListener2 listener : listeners) {
                        listener.onLocation(location);
                    }
                }
            });
        }
        return geocoder;
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the work runs inline, so registerListener called there delivers its
        // immediate callback before returning; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }
}
