/*
 * Gives a Cordova-based screen a shared lifecycle hook. An ActivityLifecycleDelegate is built
 * together with the activity, and create, start, stop and destroy each reach it only after
 * CordovaActivity has finished its own handling, so the delegate always sees an activity that is
 * already set up.
 */
package com.ixvelor.sfim.common.activity;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Passes each lifecycle callback on to ActivityLifecycleDelegate after the Cordova superclass has handled
 * it.
 */
public abstract class BaseCordovaActivity extends org.apache.cordova.CordovaActivity {

    private ActivityLifecycleDelegate mCompact;

    public BaseCordovaActivity() {
        // Built in the constructor so the delegate exists before the first lifecycle callback can
        // arrive.
        mCompact = new ActivityLifecycleDelegate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompact.dispatchCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompact.dispatchDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCompact.dispatchStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCompact.dispatchStop();
    }

}
