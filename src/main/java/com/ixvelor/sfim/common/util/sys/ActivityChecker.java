/*
 * Answers questions about the app's activities and process through ActivityManager, and hides the
 * soft keyboard. The task checks share tasks(), which asks for up to 50 running tasks through
 * NimApplication's instance. It returns null when there is no instance, no manager, or a
 * SecurityException, and callers treat null as false. isTopActivity looks only at the top activity
 * of the first task, and isForeground adds the app-wide foreground test from DeviceUtils.
 */
package com.ixvelor.sfim.common.util.sys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvelor.sfim.NimApplication;

import java.util.List;

/**
 * Checks on the app's activities (which one is on top, whether one is running or still alive),
 * the current process name, and hiding the soft keyboard of an activity.
 */
public class ActivityChecker {

    /** Whether the activity of this class name is the top one of the app's front task. */
    public static boolean isTopActivity(String className) {
        ComponentName top = topActivity();
        // getClassName returns the fully qualified name, so className must be given in that form.
        return top != null && top.getClassName().equals(className);
    }

    /** Whether the activity is on top and the app is in the foreground. */
    public static boolean isForeground(String className) {
        return isTopActivity(className) && DeviceUtils.isAppInForeground(NimApplication.getInstance());
    }

    /** Whether an activity of this class name is in one of the app's tasks. */
    public static boolean isActivityRunning(String className) {
        List<ActivityManager.RunningTaskInfo> tasks = tasks();
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Only each task's top and base activities are compared, so an activity in the middle
            // of a task's stack is not found.
            if ((task.topActivity != null && task.topActivity.getClassName().equals(className))
                    || (task.baseActivity != null && task.baseActivity.getClassName().equals(className))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the activity is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17; on older versions isFinishing is the only test.
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no manager or no process list, the method returns null below.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Null when no running process has this pid.
        return null;
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so with no focused view the keyboard is
        // left as it is.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** A touch outside the edit boxes: hide the keyboard and drop the focus. */
    public static void onTouchOutside(Activity activity) {
        if (activity == null) {
            return;
        }
        // The focused view is read before hideSoftInput, and focus is cleared only afterwards,
        // because hideSoftInput needs the focus to still be there to find the window.
        View focus = activity.getCurrentFocus();
        hideSoftInput(activity);
        if (focus != null) {
            focus.clearFocus();
        }
    }

    private static ComponentName topActivity() {
        List<ActivityManager.RunningTaskInfo> tasks = tasks();
        // The first entry of the list is taken as the front task.
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    @SuppressWarnings("deprecation")
    private static List<ActivityManager.RunningTaskInfo> tasks() {
        Context context = NimApplication.getInstance();
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            return am == null ? null : am.getRunningTasks(50);
        } catch (SecurityException e) {
            return null;
        }
    }
}
