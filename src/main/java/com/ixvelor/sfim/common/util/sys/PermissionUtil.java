/*
 * Wraps the support library's runtime-permission calls and adds two helpers for refused
 * permissions. openPermissionSettings sends the user to the app's system settings page, and
 * getPermissionDescription builds the explanatory sentence to show. Requests are asynchronous: the
 * result arrives in the activity's onRequestPermissionsResult with the same requestCode.
 */
package com.ixvelor.sfim.common.util.sys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions: check, request, open the app's settings page, and the text shown when a
 * permission was refused.
 */
public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts, so a denied or unknown permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Opens the system settings page of this app. */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI names this app, so the details page opens on its own entry.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task; without this
            // flag Android refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Why the app needs the refused permission, or null for permissions it does not explain. */
    public static String getPermissionDescription(Context context, String permission) {
        String what;
        // Names are compared ignoring case, and both storage permissions map to the same word.
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            what = "存储";
        } else if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
            what = "相机";
        } else if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission)) {
            what = "麦克风";
        } else if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
            what = "电话";
        } else if (Manifest.permission.RECEIVE_SMS.equalsIgnoreCase(permission)) {
            what = "短信";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) {
            what = "位置";
        } else if (Manifest.permission.READ_CALENDAR.equalsIgnoreCase(permission)) {
            what = "日历";
        } else if (Manifest.permission.BODY_SENSORS.equalsIgnoreCase(permission)) {
            what = "传感器";
        } else if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission)) {
            what = "通讯录";
        } else {
            // Permissions not listed here get no text, so callers must handle null.
            return null;
        }
        // The chosen word is inserted into one fixed sentence, so the text for each listed
        // permission differs only in that word.
        return "应用需要" + what + "权限才能正常使用，请在设置中开启。";
    }
}
