/*
 * Forwards an activity's create, start, stop and destroy callbacks to AsyncTaskRunner, and styles
 * the status bar at creation. Each AsyncTaskRunner call is skipped when the wrapped activity is a
 * TActionBarActivity, so for that class only the status bar styling takes effect.
 */
package com.ixvelor.sfim.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvelor.sfim.common.util.log.LogUtil;

import evvirel.commons.telephony.SdkVersion;
import evvirel.commons.ui.async.AsyncTaskRunner;

public class ActivityLifecycleDelegate {

    /**
     * Set once by the constructor; every dispatch method reads it to decide whether
     * AsyncTaskRunner is called.
     */
    private Activity activity;

    public ActivityLifecycleDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * 通知Activity的启动
     */
    public void dispatchStart() {
        if (!(activity instanceof TActionBarActivity)) {
            AsyncTaskRunner.onStart(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void dispatchCreate(Bundle saveInstanceState) {

        LogUtil.log("activity: " + this.getClass().getSimpleName() + " onCreate()");

        if (!(activity instanceof TActionBarActivity)) {
            AsyncTaskRunner.onCreate(activity);
        }

        // On API 23 and above the status bar turns white with dark icons. setSystemUiVisibility
        // replaces the whole flag set, so any other system UI flags set earlier are cleared here.
        if (SdkVersion.getSdkInt() >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        }

    }

    /**
     * 通知Activity的停止
     */
    public void dispatchStop() {
        if (!(activity instanceof TActionBarActivity)) {
            AsyncTaskRunner.onStop(activity);
        }
    }
    
    /**
     * Mirrors dispatchStop and is called from onDestroy after the platform's own teardown.
     */
    public void dispatchDestroy() {
        if (!(activity instanceof TActionBarActivity)) {
            AsyncTaskRunner.onDestroy(this.activity);
        }
    }
}
