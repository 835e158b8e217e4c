/*
 * An AppCompatActivity version of the same refresh behaviour: it binds refresh types in onCreate,
 * registers them with the shared GenericActivity.RefreshBroadcastReceiver, keeps isResumed up to
 * date for that receiver, and forwards lifecycle events to AsyncTaskRunner. It also offers
 * requestPermissionsIfNeeded, which asks the system only for permissions not yet granted and
 * stores the PermissionRequest under a request code. onRequestPermissionsResult later takes that
 * callback out and either reports success or shows the settings dialog for the denied permissions.
 */
package evvirel.commons.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.telephony.SdkVersion;
import evvirel.commons.ui.async.AsyncTaskRunner;

/**
 * 提供刷新，重建等功能
 */
public class GenericAppCompatActivity extends AppCompatActivity {
    /**
     * Package-private so the receiver's onReceive can read it; true only between onResume and
     * onPause.
     */
    boolean isResumed = false;
    private boolean shouldRefreshNextTime = false;
    /**
     * Restarts with the activity's own intent, suppressing transitions on both the finish and the
     * start.
     */
    private void refreshImmediately() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    /**
     * Reset before bindRefreshTypes in onCreate and set only by the base version, to detect an
     * override that skips super.
     */
    private boolean mCalled = false;

    /**
     * Subclasses put type-to-callback pairs into outMap and must call super, or onCreate throws.
     */
    protected void bindRefreshTypes(Map<String, StateRestorable> outMap) {
        // 标志已调用
        mCalled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh map for each instance, with the same duplicate-type check as the other generic
        // activities.
        GenericActivity.RefreshTypeMap map = new GenericActivity.RefreshTypeMap();
        mCalled = false;
        // 绑定刷新类型
        bindRefreshTypes(map);
        if (!mCalled) {
            throw new IllegalStateException("super not called in 'bindRefreshTypes'.");
        }
        if (map.size() > 0) {
            GenericActivity.RefreshBroadcastReceiver receiver = GenericActivity.RefreshBroadcastReceiver.getInstance();
            if (receiver == null) {
                // 注册一个单例接收器
                receiver = GenericActivity.RefreshBroadcastReceiver.register(this);
            }
            receiver.registerActivity(this, map);
        }
        AsyncTaskRunner.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GenericActivity.RefreshBroadcastReceiver receiver = GenericActivity.RefreshBroadcastReceiver.getInstance();
        if (receiver != null) {
            // 注销回调
            receiver.unregisterActivity(this);
        }
        AsyncTaskRunner.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removing the entry means each request code is answered once; codes with no entry are
        // ignored.
        PermissionRequest request = mPermissionCallbacks.remove(requestCode);
        if (request != null) {
            List<String> deniedPermissions = new ArrayList<>(permissions.length);
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty()) {
                request.onPermissionGranted();
            } else {
                request.showSettingsDialog(this, request.getDeniedMessage(this), deniedPermissions);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // A refresh deferred while paused wins over dispatching queued callbacks, since this
        // instance is about to finish.
        if (shouldRefreshNextTime) {
            shouldRefreshNextTime = false;
            refreshImmediately();
            return;
        }
        GenericActivity.RefreshBroadcastReceiver receiver = GenericActivity.RefreshBroadcastReceiver.getInstance();
        if (receiver != null) {
            receiver.dispatchPendingActivity(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AsyncTaskRunner.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AsyncTaskRunner.onStop(this);
    }

    @TargetApi(11)
    @Override
    public void recreate() {
        if (SdkVersion.getSdkInt() >= 11) {
            super.recreate();
        } else {
            // Below API 11, refresh restarts now if resumed, or on the next onResume.
            refresh();
        }
    }

    /**
     * 刷新Activity，未Resume时延迟到下次onResume执行
     */
    public void refresh() {
        if (isResumed) {
            refreshImmediately();
        }
        else {
            shouldRefreshNextTime = true;
        }
    }    
    
    private Map<Integer, PermissionRequest> mPermissionCallbacks = new HashMap<>();
    private int mPermissionRequestCode = 0;
    /**
     * If every permission is already granted, onPermissionGranted runs synchronously and the
     * system is not asked. Otherwise only the missing ones are requested.
     */
    public void requestPermissionsIfNeeded(String[] permissions, PermissionRequest request) {
        List<String> deniedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (!request.isPermissionGranted(this, permission)) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            request.onPermissionGranted();
        } else {
            // Codes cycle through 1..30000: a counter of 29999 yields 30000, and the next call
            // resets it to 0 so the pre-increment yields 1.
            if (mPermissionRequestCode >= 30000) {
                mPermissionRequestCode = 0;
            }
            int requestCode = ++mPermissionRequestCode;
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            // Stored under its code so onRequestPermissionsResult can find and remove it.
            mPermissionCallbacks.put(requestCode, request);
        }
    }
}
