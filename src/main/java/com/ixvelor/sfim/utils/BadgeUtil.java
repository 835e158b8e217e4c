/*
 * Sets the count on the launcher icon from a static call, reading the package and the launcher
 * activity through the application instance.
 */
package com.ixvelor.sfim.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixvelor.sfim.NimApplication;

/**
 * Sets the unread badge on the launcher icon through the badge broadcast that launchers with
 * badge support listen to; other launchers ignore it.
 */
public class BadgeUtil {

    public static void setBadgeCount(int count) {
        Context context = NimApplication.getInstance();
        // Null when the package has no launcher activity, and then no broadcast is sent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        // The package and class name tell the launcher which icon gets the badge.
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
