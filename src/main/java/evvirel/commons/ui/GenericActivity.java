/*
 * Lets activities rebuild themselves on demand and react to typed refresh broadcasts sent from
 * anywhere in the app. In onCreate a subclass fills a map from type strings to StateRestorable
 * callbacks through bindRefreshTypes. A single process-wide RefreshBroadcastReceiver, registered
 * with LocalBroadcastManager the first time a non-empty map appears, keeps one Registration per
 * activity or fragment. sendRefreshBroadcast sends an intent carrying a TYPE string and an
 * optional DATA bundle on the main thread. The receiver runs each matching callback at once if its
 * owner is resumed, or queues it until the owner's onResume calls dispatchPendingActivity;
 * lifecycle events are also forwarded to AsyncTaskRunner.
 */
package evvirel.commons.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import evvirel.commons.telephony.SdkVersion;
import evvirel.commons.ui.async.AsyncTaskRunner;

/**
 * 提供刷新，重建等功能
 */

public class GenericActivity extends Activity {
    
    /**
     * True only between onResume and onPause; refresh reads it to choose between restarting now
     * and deferring, and the nested receiver reads it directly to choose between calling back now
     * and queueing.
     */
    private boolean isResumed = false;
    /**
     * Set when refresh is called while not resumed; the next onResume clears it and restarts
     * instead of dispatching queued callbacks.
     */
    private boolean shouldRefreshNextTime = false;
    /**
     * Reset just before bindRefreshTypes runs in onCreate and set only by the base implementation,
     * so onCreate can tell whether an override skipped the super call.
     */
    private boolean bindRefreshTypesCalled = false;
    
    /**
     * Callbacks keyed by request code; onRequestPermissionsResult removes the entry it uses, so a
     * code is answered at most once and results with an unknown code are ignored.
     */
    private Map<Integer, PermissionRequest> mPermissionCallbacks = new HashMap<>();
    private int mPermissionRequestCode = 0;
    
    /**
     * The map handed to bindRefreshTypes; binding the same type twice throws instead of quietly
     * replacing the first callback.
     */
    public static class RefreshTypeMap extends HashMap<String, StateRestorable> {
        
        private static final long serialVersionUID = 1L;
        
        @Override
        public StateRestorable put(String key, StateRestorable value) {
            // containsKey is true even when the earlier value was null, so a key can never be
            // bound a second time.
            if (containsKey(key)) {
                throw new IllegalArgumentException("the type '" + key + "' is already exist in this map.");
            }
            return super.put(key, value);
        }
        
        @Override
        public void putAll(Map<? extends String, ? extends StateRestorable> m) {
            // Every incoming key is checked before super.putAll copies anything, so a clash throws
            // while the map is still unchanged.
            for (String key : m.keySet()) {
                if (containsKey(key)) {
                    throw new IllegalArgumentException("the type '" + key + "' is already exist in this map.");
                }
            }
            super.putAll(m);
        }
        
    }
    
    /**
     * Held in the static instance field; it is created only by register and dropped by unregister
     * once both registration maps are empty.
     */
    public static class RefreshBroadcastReceiver extends BroadcastReceiver {
        
        private Map<Activity, Registration> activityRegistrations = new HashMap<Activity, Registration>();
        private Map<Fragment, Registration> fragmentRegistrations = new HashMap<Fragment, Registration>();
        /**
         * A Handler made with no Looper uses the constructing thread's looper; register is reached
         * from onCreate, so queued callbacks run on the main thread.
         */
        private Handler handler = new Handler();
        
        private RefreshBroadcastReceiver() {
        }
        
        private static RefreshBroadcastReceiver instance = null;
        
        /**
         * Returns null before the first register and after unregister, which is why every caller
         * checks for null.
         */
        public static RefreshBroadcastReceiver getInstance() {
            return instance;
        }
        
        /**
         * Throws if a receiver already exists, so callers try getInstance first. The action is the
         * package name plus a fixed suffix, the same string sendRefreshBroadcast builds, and the
         * application context is used for LocalBroadcastManager.
         */
        public static RefreshBroadcastReceiver register(Context context) {
            if (instance != null) {
                throw new IllegalStateException("already registered.");
            }
            RefreshBroadcastReceiver r = new RefreshBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + "@EVVIREL_COMMONS_REFRESHBROADCASTRECEIVER");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(r, intentFilter);
            instance = r;
            return r;
        }
        
        /**
         * Called only when both maps have emptied; afterwards getInstance returns null and the
         * next onCreate with a non-empty map registers a fresh receiver.
         */
        private static void unregister(Context context) {
            if (instance != null) {
                LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(instance);
                instance = null;
            }
        }
        
        public void unregisterActivity(Activity activity) {
            activityRegistrations.remove(activity);
            // Example: a single registered activity is destroyed, both sizes drop to 0, and the
            // receiver unregisters itself.
            if (activityRegistrations.size() <= 0 && fragmentRegistrations.size() <= 0) {
                unregister(activity);
            }
        }
        
        /**
         * put replaces any earlier Registration for the same activity, and that Registration's
         * queued calls go with it.
         */
        public void registerActivity(Activity activity, Map<String, StateRestorable> map) {
            activityRegistrations.put(activity, new Registration(map));
        }
        
        public void unregisterFragment(Fragment fragment) {
            fragmentRegistrations.remove(fragment);
            if (activityRegistrations.size() <= 0 && fragmentRegistrations.size() <= 0) {
                unregister(fragment.getActivity());
            }
        }
        
        public void registerFragment(Fragment fragment, Map<String, StateRestorable> map) {
            fragmentRegistrations.put(fragment, new Registration(map));
        }
        
        /**
         * Each queued entry is {Bundle data, StateRestorable callback}. The replay is posted to
         * the handler, so it runs after the current onResume returns, in the order the broadcasts
         * arrived.
         */
        public void dispatchPendingActivity(Activity activity) {
            final Registration registration = activityRegistrations.get(activity);
            if (registration != null && registration.pendingCalls.size() > 0) {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        for (Object[] call : registration.pendingCalls) {
                            StateRestorable restorable = (StateRestorable)call[1];
                            restorable.restoreState((Bundle)call[0]);
                        }
                        // Cleared only after the loop, because removing entries from the
                        // LinkedList during the for-each would throw.
                        registration.pendingCalls.clear();
                    }
                });
            }
        }
        
        /**
         * Same replay as dispatchPendingActivity, for a fragment's queue.
         */
        public void dispatchPendingFragment(Fragment fragment) {
            final Registration registration = fragmentRegistrations.get(fragment);
            if (registration != null && registration.pendingCalls.size() > 0) {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        for (Object[] call : registration.pendingCalls) {
                            StateRestorable restorable = (StateRestorable)call[1];
                            restorable.restoreState((Bundle)call[0]);
                        }
                        registration.pendingCalls.clear();
                    }
                });
            }
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // getBundleExtra returns null when the sender passed no data, so callbacks can receive
            // a null bundle.
            String type = intent.getStringExtra("TYPE");
            Bundle data = intent.getBundleExtra("DATA");
            for (Map.Entry<Activity, Registration> en : activityRegistrations.entrySet()) {
                Registration registration = en.getValue();
                StateRestorable restorable = registration.refreshCallbacks.get(type);
                if (restorable != null) {
                    Activity activity = en.getKey();
                    // Stays null for activities that are none of the three generic types; for
                    // those the callback is neither run nor queued.
                    Boolean activityIsResumed = null;
                    if (activity instanceof GenericActivity) {
                        activityIsResumed = ((GenericActivity)activity).isResumed;
                    }
                    else if (activity instanceof GenericFragmentActivity) {
                        activityIsResumed = ((GenericFragmentActivity)activity).isResumed;
                    }
                    else if (activity instanceof GenericAppCompatActivity) {
                        activityIsResumed = ((GenericAppCompatActivity)activity).isResumed;
                    }
                    if (activityIsResumed != null) {
                        if (activityIsResumed) {
                            restorable.restoreState(data);
                        }
                        else {
                            // 没有Resume推到pending里面稍后处理
                            registration.pendingCalls.add(new Object[] {
                                data, restorable
                            });
                        }
                    }
                }
            }
            // Fragments use their own isResumed instead of a flag kept by this code.
            for (Map.Entry<Fragment, Registration> en : fragmentRegistrations.entrySet()) {
                Registration registration = en.getValue();
                StateRestorable restorable = registration.refreshCallbacks.get(type);
                if (restorable != null) {
                    Fragment fragment = en.getKey();
                    if (fragment.isResumed()) {
                        restorable.restoreState(data);
                    }
                    else {
                        // 没有Resume推到pending里面稍后处理
                        registration.pendingCalls.add(new Object[] {
                            data, restorable
                        });
                    }
                }
            }
        }
        
        /**
         * Per-owner state: the bound type-to-callback map and a FIFO queue of calls deferred while
         * the owner was not resumed.
         */
        private static class Registration {
            
            private Map<String, StateRestorable> refreshCallbacks;
            private List<Object[]> pendingCalls = new LinkedList<Object[]>();
            
            public Registration(Map<String, StateRestorable> refreshCallbacks) {
                this.refreshCallbacks = refreshCallbacks;
            }
        }
    }
    
    /**
     * Safe to call from any thread: off the main thread the send is posted to the main looper.
     * When data is null the intent carries no DATA extra.
     */
    public static void sendRefreshBroadcast(final Context context, final String type, final Bundle data) {
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                Intent intent = new Intent(context.getPackageName() + "@EVVIREL_COMMONS_REFRESHBROADCASTRECEIVER");
                intent.putExtra("TYPE", type);
                if (data != null) {
                    intent.putExtra("DATA", data);
                }
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 主线程直接执行
            r.run();
        }
        else {
            // 放到主线程执行
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
    
    /**
     * Finishes and restarts the activity with its own launch intent, so extras survive. Zero
     * transitions around finish plus FLAG_ACTIVITY_NO_ANIMATION make the swap look like an
     * in-place reload; the flag is added to that same intent object.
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
        // Restarting while paused is deferred, so onResume performs it once the activity is
        // visible again.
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
        // A new map for each creation, so a recreated instance binds its callbacks again and never
        // hits duplicate-key errors from earlier instances.
        RefreshTypeMap map = new RefreshTypeMap();
        bindRefreshTypesCalled = false;
        // 绑定刷新类型
        bindRefreshTypes(map);
        if (!bindRefreshTypesCalled) {
            throw new IllegalStateException("super not called in 'bindRefreshTypes'.");
        }
        // An empty map registers nothing, so activities that bind no types never create the
        // receiver.
        if (map.size() > 0) {
            RefreshBroadcastReceiver receiver = RefreshBroadcastReceiver.getInstance();
            if (receiver == null) {
                // 注册一个单例接收器
                receiver = RefreshBroadcastReceiver.register(this);
            }
            receiver.registerActivity(this, map);
        }
        AsyncTaskRunner.onCreate(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefreshBroadcastReceiver receiver = RefreshBroadcastReceiver.getInstance();
        // unregisterActivity may tear down the shared receiver if this was its last registration.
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
        // Example: permissions {A, B} with grantResults {GRANTED, DENIED} gives deniedPermissions
        // [B], so showSettingsDialog is called instead of onPermissionGranted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // isResumed is set before the deferred-refresh check, so the restart path sees the
        // activity as resumed.
        isResumed = true;
        if (shouldRefreshNextTime) {
            shouldRefreshNextTime = false;
            restartActivity();
            // Returning early skips the pending dispatch, because this instance is finishing and a
            // new one takes its place.
            return;
        }
        RefreshBroadcastReceiver receiver = RefreshBroadcastReceiver.getInstance();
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
    
    /**
     * When SdkVersion reports API 11 or higher the platform recreate is used; otherwise refresh
     * restarts the activity, or waits for the next onResume if it is paused.
     */
    @TargetApi(11)
    @Override
    public void recreate() {
        if (SdkVersion.getSdkInt() >= 11) {
            super.recreate();
        }
        else {
            refresh();
        }
    }
}
