/*
 * Shows the app's version name and passes update-button taps, together with that version, to a
 * service reached through a local binding. onCreate both starts and binds
 * SfUpdateVersionServiceImpl, the ServiceConnection stores the service as updateService for the
 * click handler, and onDestroy unbinds it. isDoubleClick drops a tap that comes within a second of
 * the previous one.
 */
package com.ixvelor.sfim.setting.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.me.service.ActionCallback;
import com.ixvelor.sfim.me.service.impl.SfUpdateVersionServiceImpl;

public class UpdateVersionActivity extends TActionBarActivity {

    private static final UpdateVersionActivity instance = new UpdateVersionActivity();
    private SfUpdateVersionServiceImpl.LocalBinder serviceBinder = null;
    private ActionCallback updateService;


    private TextView versionText;
    private Button updateButton;
    private TextView packageVersionText;
    /**
     * Time in milliseconds of the previous tap; it is 0 before the first tap and is updated on
     * every tap, dropped ones included.
     */
    private long lastClickTime;

    public static UpdateVersionActivity getInstance() {
        return instance;

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (SfUpdateVersionServiceImpl.LocalBinder) service;
            updateService = serviceBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;
        }
    };
	
	/**
	 * Example: taps at 5000 and 5600 ms give 600, so the second tap is dropped; the first tap ever
	 * gives the full current time against 0 and passes. Because the time is stored on every call,
	 * a steady run of taps under a second apart keeps being dropped.
	 */
	private boolean isDoubleClick() {
		long curTime = System.currentTimeMillis();
		long result = curTime - lastClickTime;
		lastClickTime = curTime;
		// The 0 < result check also lets a tap through when the clock has moved backwards.
		return 0 < result && result < 1000;
	}

	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);
        //绑定服务
        Intent serviceIntent = new Intent(getApplicationContext(), SfUpdateVersionServiceImpl.class);
        // Starting the service as well as binding it keeps it running after onDestroy unbinds,
        // since a started service outlives its bindings.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        versionText = (TextView) findViewById(R.id.update_version_version);
        updateButton = (Button) findViewById(R.id.update_version_btn);
        packageVersionText = (TextView) findViewById(R.id.packge_version);
        // If getVersionName throws, the click listener is never attached and the button does
        // nothing.
        try {
            final String version = getVersionName();
            versionText.setText(getResources().getString(R.string.sfim_update_label)+ "V1.9.4");
            packageVersionText.setText(version);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					if (isDoubleClick()) {
						return;
					}
                    // updateService is null until onServiceConnected runs. A tap before the bind
                    // completes is ignored.
                    if (updateService == null) {
                        return;
                    }
                    updateService.onAction(UpdateVersionActivity.this, version);
					Analytics.onEvent("updt_tap");
                }
            });
        } catch (Exception e) {
            LogUtil.error("UpdateVersionActivity", Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, so
            // the call is guarded to let super.onDestroy still run.
            unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtil.error("UpdateVersionActivity", Log.getStackTraceString(e));
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it and not the one the activity
        // was created with.
        setIntent(intent);
    }

}
