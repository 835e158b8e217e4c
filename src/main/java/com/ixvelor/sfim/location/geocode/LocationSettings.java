/*
 * Opens NavigationAmapActivity for a result, optionally behind a permission request, and holds the
 * last address-resolved location in a static field for LocationHelper to hand to new listeners.
 */
package com.ixvelor.sfim.location.geocode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ixvelor.sfim.common.util.sys.PermissionUtil;
import com.ixvelor.sfim.location.activity.NavigationAmapActivity;
import com.ixvelor.sfim.location.model.NimLocation2;

/**
 * Entry to the location screen, and the last location resolved to an address (kept in memory).
 */
public class LocationSettings {

    /**
     * Null until the first non-cached location is saved; it lives only as long as the process.
     */
    private static NimLocation2 lastLocation;

    /**
     * Opens the location screen for a result: the intent's "latitude", "longitude" and "address"
     * extras name the place to show; without them the screen shows the current location. The
     * result carries the same three extras.
     */
    public static void startLocationPicker(Activity activity, Intent intent, int requestCode) {
        // setClass changes the caller's intent in place, replacing any component it named, while
        // its extras are kept.
        intent.setClass(activity, NavigationAmapActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the location screen on the current location once the location permission is held;
     * without it, asks for the permission with the same request code.
     */
    public static void openLocationPermission(Activity activity, int requestCode) {
        // The permission answer comes back to the activity under requestCode; this method does not
        // open the screen afterwards.
        if (PermissionUtil.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationPicker(activity, new Intent(), requestCode);
        } else {
            PermissionUtil.requestPermissions(activity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Keeps a newly resolved location; one taken from the cache is not newer than what is kept.
     */
    public static synchronized void saveLocation(NimLocation2 location) {
        if (!location.isCached()) {
            lastLocation = location;
        }
    }

    static synchronized NimLocation2 getLastLocation() {
        // Package-private; read by LocationHelper.registerListener under the same lock as
        // saveLocation.
        return lastLocation;
    }
}
