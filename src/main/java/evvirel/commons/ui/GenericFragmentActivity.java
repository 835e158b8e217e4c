/*
 * Extends FragmentActivity with the same refresh support as GenericActivity: refresh-type binding
 * in onCreate, registration with the shared GenericActivity.RefreshBroadcastReceiver, an isResumed
 * flag the receiver reads, deferred restarts and AsyncTaskRunner lifecycle forwarding. It handles
 * permission results from its own callback map. getLoaders reads a LoaderManager's private fields
 * by reflection and returns its loaders keyed by id.
 */
package evvirel.commons.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.telephony.ReflectHiddenFuncException;
import evvirel.commons.telephony.SdkVersion;
import evvirel.commons.ui.async.AsyncTaskRunner;

/**
 * 扩展的FragmentActivity
 */
public class GenericFragmentActivity extends FragmentActivity {
    
    /**
     * Package-private so GenericActivity.RefreshBroadcastReceiver can read it when deciding
     * whether to call back now or queue.
     */
    boolean isResumed = false;
    private boolean shouldRefreshNextTime = false;
    private boolean bindRefreshTypesCalled = false;

    private Map<Integer, PermissionRequest> mPermissionCallbacks = new HashMap<>();
    private int mPermissionRequestCode = 0;

    /**
     * getDeclaredField searches only the exact class of the object, not its superclasses. The
     * mLoaders field must hold a SparseArrayCompat whose values each declare an mLoader field; a
     * missing field or refused access becomes a ReflectHiddenFuncException.
     */
    @SuppressWarnings({
            "unchecked", "TryWithIdenticalCatches"
    })
    public static Map<Integer, Loader<Object>> getLoaders(LoaderManager manager) throws ReflectHiddenFuncException {
        try {
            Field f = manager.getClass().getDeclaredField("mLoaders");
            f.setAccessible(true);
            SparseArrayCompat<Object> loaders = (SparseArrayCompat<Object>) f.get(manager);
            int count = loaders.size();
            // A LinkedHashMap keeps the sparse array's index order; SparseArrayCompat keeps its
            // keys sorted, so ids come out in ascending order.
            Map<Integer, Loader<Object>> loaderMap = new LinkedHashMap<>(count);
            for (int i = 0; i < count; ++i) {
                Object loaderInfo = loaders.valueAt(i);
                // f is reused for the per-entry field, looked up again for each value's own class.
                f = loaderInfo.getClass().getDeclaredField("mLoader");
                f.setAccessible(true);
                loaderMap.put(loaders.keyAt(i), (Loader<Object>) f.get(loaderInfo));
            }
            return loaderMap;
        } catch (NoSuchFieldException e) {
            throw new ReflectHiddenFuncException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectHiddenFuncException(e);
        }
    }
    
    /**
     * Finishes and relaunches with the same intent; zero transitions and
     * FLAG_ACTIVITY_NO_ANIMATION hide the swap.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    
    /**
     * 刷新Activity，未Resume时延迟到下次onResume执行
     */
    public void refresh() {
        // While paused the restart is only flagged, and onResume performs it.
        if (isResumed) {
            restartActivity();
        }
        else {
            shouldRefreshNextTime = true;
        }
    }
    
    /**
     * 绑定用于刷新的类型<br>
     * 例如：<br>
     * { <br>
     * &nbsp;map.put(MyClass.REFRESH_TYPE, this);<br>
     * }<br>
     * 绑定的类型，在收到刷新广播时会执行相应的回调<br>
     * <b>重要:</b> 必须调用super.bindRefreshTypes(outMap)<br>
     * @param outMap 刷新类型表
     */
    protected void bindRefreshTypes(Map<String, StateRestorable> outMap) {
        // 标记子类是否调用了该方法
        this.bindRefreshTypesCalled = true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built again on each creation, so a recreated instance can rebind the same types without
        // tripping the duplicate check.
        GenericActivity.RefreshTypeMap map = new GenericActivity.RefreshTypeMap();
        bindRefreshTypesCalled = false;
        // 绑定刷新类型
        bindRefreshTypes(map);
        // Catches overrides of bindRefreshTypes that never reached the base method.
        if (!bindRefreshTypesCalled) {
            throw new IllegalStateException("super not called in 'bindRefreshTypes'.");
        }
        // Activities that bind no types never create or join the shared receiver.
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
        // Taking the callback out of the map ensures a repeated result for the same code does
        // nothing.
        PermissionRequest request = mPermissionCallbacks.remove(requestCode);
        if (request != null) {
            List<String> deniedPermissions = new ArrayList<>(permissions.length);
            // permissions and grantResults are paired by index; only denied entries are collected
            // for the dialog.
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
        // Set before the refresh check so a restart triggered here sees the activity as resumed.
        isResumed = true;
        if (shouldRefreshNextTime) {
            shouldRefreshNextTime = false;
            restartActivity();
            // Skips the pending dispatch because this instance is finishing and its replacement
            // binds afresh.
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
        // API 11 and above use the platform recreate; older versions fall back to refresh.
        if (SdkVersion.getSdkInt() >= 11) {
            super.recreate();
        }
        else {
            refresh();
        }
    }
    
}
