/*
 * Base activity that installs a custom action bar with a title, a subtitle and a back button, and
 * wraps fragment switching, keyboard control and runtime permission requests. Its lifecycle
 * callbacks call the matching ActivityLifecycleDelegate method after super; for this class that
 * only applies the status bar style. Permission results come back through overridable hooks
 * (onPermissionGranted, onPermissionDenied, onPermissionAlertSet, onPermissionAlertCancel). A
 * refusal of the storage, phone or location permission can finish the activity and kill the
 * process. mContext and actionBar are only set during onCreate, so the helpers that read them need
 * onCreate to have run first.
 */
package com.ixvelor.sfim.common.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.PermissionUtil;
import com.ixvelor.sfim.common.util.sys.ReflectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.GenericAppCompatActivity;
import evvirel.commons.ui.PermissionRequest;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.util.Logger2;

public abstract class TActionBarActivity extends GenericAppCompatActivity {

    /**
     * Request codes 32 to 40 are not sent to the system. onPermissionDenied picks one for each
     * permission and passes it to the alert callbacks, and onRejectForcePermissions checks for 32,
     * 35 and 37.
     */
    public static final int REQUEST_STORAGE_CODE = 32;

    public static final int REQUEST_CAMERA_CODE = 33;

    public static final int REQUEST_AUDIO_CODE = 34;

    public static final int REQUEST_PHONE_CODE = 35;

    public static final int REQUEST_SMS_CODE = 36;

    public static final int REQUEST_LOCATION_CODE = 37;

    public static final int REQUEST_CALENDAR_CODE = 38;

    public static final int REQUEST_SENSORS_CODE = 39;

    public static final int REQUEST_CONTACTS_CODE = 40;

    /**
     * Assigned in setDefaultActionBar and stays null when the theme has no support action bar;
     * every action bar helper then does nothing.
     */
    protected ActionBar actionBar;

    public Activity mContext;
    /**
     * Set at the end of onDestroy; read only by the fallback branch of isDestroyedCompatible used
     * before API 17.
     */
    private boolean destroyed = false;
    private ActivityLifecycleDelegate mCompact;

    public TActionBarActivity() {
        mCompact = new ActivityLifecycleDelegate(this);

    }

    /**
     * Calls the fragment manager's noteStateNotSaved by reflection so its saved-state flag is
     * cleared before a back press pops the back stack.
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        FragmentManager fm = getSupportFragmentManager();
        ReflectUtil.invokeMethod(fm, "noteStateNotSaved", null);
    }

    @TargetApi(17)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    private void onBackPressedImpl() {
        invokeFragmentManagerNoteStateNotSaved();
        super.onBackPressed();
    }

    private void setDefaultActionBar() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so its size comes from the ActionBar.LayoutParams given to
        // setCustomView, which fill the bar and centre the view.
        final View actionbarView = inflater.inflate(R.layout.default_actionbar_layout, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setCustomView(actionbarView, layout);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces the whole option set, so the home-as-up flag set in onCreate
        // is cleared and only the custom view stays shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        CharSequence title = getTitle();
        if (title != null) {
            // Copies the manifest or activity title into the custom view through the String
            // overload. That overload needs actionBar and the custom view, and both are set just
            // above.
            setTitle(title.toString());
        }

        ImageView btBack = (ImageView) actionbarView.findViewById(R.id.iv_nav_back);
        btBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNavigateUpClicked();
            }
        });
    }

    /**
     * Positive button opens the system settings for the app, then calls onPermissionAlertSet.
     * Negative button calls onPermissionAlertCancel. A touch outside the dialog does not close it.
     */
    private void showPermissionAlert(String message, final int requestCode) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtil.openPermissionSettings(mContext);
                dialog.dismiss();
                onPermissionAlertSet(requestCode);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onPermissionAlertCancel(requestCode);
            }
        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Adds the fragment only when the container is empty. Otherwise it returns the fragment
     * already there and the argument is not used, so calling it again after a restore does not
     * stack duplicates.
     */
    public Fragment addFragment(int containerID, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment exist = fm.findFragmentById(containerID);
        if (exist == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerID, fragment);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                Logger2.error(TActionBarActivity.class, "commit alloing state loss faile.", e);
            }
            // Returned even when the commit threw, because the exception is only logged.
            return fragment;
        }
        return exist;
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> bindings) {
        super.bindRefreshTypes(bindings);
        // The key "REFRESH_APP" is mapped to this activity's refresh().
        bindings.put("REFRESH_APP", new StateRestorable() {

            @Override
            public void restoreState(Bundle data) {
                refresh();
            }
        });
    }

    /**
     * True only when all three permissions requested by requestForcePermissions are granted.
     */
    public boolean checkForcePermissions() {
        return hasSysPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasSysPermission(Manifest.permission.READ_PHONE_STATE) && hasSysPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Handler from DelayedHandlerHelper for this activity; showKeyboardDelayed posts to it.
     */
    protected final Handler getHandler() {
        return DelayedHandlerHelper.getHandler(this);
    }

    public boolean hasSysPermission(String permission) {
        return PermissionUtil.checkPermission(mContext, permission);
    }

    protected boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * From API 17 the platform's isDestroyed is used. Earlier versions also count a finishing
     * activity as destroyed, so this can return true before onDestroy runs.
     */
    public boolean isDestroyedCompatible() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyedCompatible17();
        }

        return destroyed || super.isFinishing();
    }

    public void isShowActionBar(boolean isShow) {
        if (actionBar != null) {
            if (isShow) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before mContext is set, so nothing in the delegate's create path can read it.
        mCompact.dispatchCreate(savedInstanceState);
        mContext = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled());
            // Elevation 0 removes the action bar's shadow.
            getSupportActionBar().setElevation(0);
        }
        setDefaultActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompact.dispatchDestroy();
        LogUtil.log("activity: " + getClass().getSimpleName() + " onDestroy()");
        destroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key returns onMenuKeyDown's result and never reaches super, so subclasses take
        // over the menu key by overriding that hook.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return onMenuKeyDown();
        }

        return super.onKeyDown(keyCode, event);
    }

    protected boolean onMenuKeyDown() {
        // Override at will
        return false;
    }

    public void onNavigateUpClicked() {
        onBackPressedImpl();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item takes the same path as the custom back arrow, and both end in the back
        // press above.
        if (item.getItemId() == android.R.id.home) {
            onNavigateUpClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPermissionAlertCancel(int requestCode) {

    }

    public void onPermissionAlertSet(int requestCode) {

    }

    public void onPermissionDenied(String permission) {

        String message = PermissionUtil.getPermissionDescription(mContext, permission);
        // A permission not in the chain keeps code 0. For example, CAMERA gives 33 and
        // WRITE_CONTACTS gives 0.
        int requestCode = 0;
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_STORAGE_CODE;
        }   else if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_CAMERA_CODE;
        } else if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_AUDIO_CODE;
        } else if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_PHONE_CODE;
        } else if (Manifest.permission.RECEIVE_SMS.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_SMS_CODE;
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_LOCATION_CODE;
        } else if (Manifest.permission.READ_CALENDAR.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_CALENDAR_CODE;
        } else if (Manifest.permission.BODY_SENSORS.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_SENSORS_CODE;
        } else if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission)) {
            requestCode = REQUEST_CONTACTS_CODE;
        }

        // No alert is shown when PermissionUtil has no description for the permission, and then
        // neither alert callback fires.
        if (!TextUtils.isEmpty(message)) {
            showPermissionAlert(message, requestCode);
        }
    }

    public void onPermissionGranted(String permission) {

    }

    public void onRejectForcePermissions(int requestCode) {
        // Only the storage (32), phone (35) and location (37) codes, the same three that
        // requestForcePermissions asks for, end the process. Any other code is ignored.
        if (requestCode == REQUEST_STORAGE_CODE || requestCode == REQUEST_PHONE_CODE || requestCode == REQUEST_LOCATION_CODE) {
            finish();
            Process.killProcess(Process.myPid());
        }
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

    public void requestForcePermissions() {
        // Goes through requestSysPermissions, so each result is reported per permission to
        // onPermissionGranted or onPermissionDenied.
        requestSysPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestForcePermissions(final Runnable action) {
        requestPermissionsIfNeeded(new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionRequest() {
            @Override
            public void onPermissionGranted() {
                // Runs only after all three permissions are granted; the caller's Runnable must
                // not be null.
                action.run();
            }

            @Override
            public void openAppSettings(Context context, boolean needReturnToApp) {
                // When the request does not expect a return to the app, settings are not opened;
                // the activity finishes and the process is killed.
                if (needReturnToApp) {
                    super.openAppSettings(context, needReturnToApp);
                } else {
                    finish();
                    Process.killProcess(Process.myPid());
                }
            }

        });
    }

    /**
     * @param permissions permission list
     */
    @Deprecated
    public void requestSysPermissions(String... permissions) {
        // Holds the permissions that were not yet granted when the call was made. Permissions
        // already granted get no per-permission callback.
        final List<String> pending = new ArrayList<>(permissions.length);
        final PermissionRequest permissionRequest = new PermissionRequest() {

            @Override
            public void onPermissionGranted() {
                for (String permission : pending) {
                    TActionBarActivity.this.onPermissionGranted(permission);
                }
            }

            @Override
            public void showSettingsDialog(Context activity, String message, List<String> denied) {
                for (String permission : denied) {
                    TActionBarActivity.this.onPermissionDenied(permission);
                }
                // Example: CAMERA and RECORD_AUDIO are both pending and the user denies
                // RECORD_AUDIO. onPermissionDenied(RECORD_AUDIO) runs, then
                // onPermissionGranted(CAMERA). The denied entries are removed from pending for
                // good.
                pending.removeAll(denied);
                for (String permission : pending) {
                    TActionBarActivity.this.onPermissionGranted(permission);
                }
            }
        };

        for (String permission : permissions) {
            if (!permissionRequest.isPermissionGranted(this, permission)) {
                pending.add(permission);
            }
        }

        requestPermissionsIfNeeded(permissions, permissionRequest);
    }

    public void setShowActionBarBackBtn(boolean isShow) {
        if (actionBar != null) {
            if (actionBar.getCustomView() == null) {
                return;
            }

            ImageView btBack = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_nav_back);
            if (btBack != null) {
                btBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setSubTitle(int resid) {
        setSubTitle(getString(resid));
    }

    public void setSubTitle(String subTitle) {
        if (actionBar != null) {
            if (actionBar.getCustomView() == null) {
                return;
            }

            TextView tvSubTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tv_nav_sub_title);
            if (tvSubTitle != null) {
                tvSubTitle.setText(subTitle);
                // A null or empty subtitle hides the view so it takes no space in the bar.
                tvSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void setTitle(int resid) {
        setTitle(getString(resid));
    }

    public void setTitle(String title) {
        // A null title is ignored instead of clearing the text, and nothing happens before the
        // custom view exists.
        if (actionBar == null || actionBar.getCustomView() == null || title == null) {
            return;
        }

        TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tv_nav_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    protected void showKeyboard(boolean show) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // With no focused view, toggleSoftInput is used; as a toggle, it can hide a keyboard
            // that is already showing.
            if (getCurrentFocus() == null) {
                manager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            } else {
                manager.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            // Hiding needs a focused view for its window token, so nothing is hidden when focus is
            // absent.
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void showKeyboardDelayed(final View view) {
        if (view != null) {
            view.requestFocus();
        }

        // Waits 200 ms after requesting focus. The keyboard is shown only if the view still holds
        // focus then, or if no view was given.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.isFocused()) {
                    showKeyboard(true);
                }
            }
        }, 200);
    }

    public Fragment switchContent(int containerID, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes every fragment already in the container. The passed fragment is returned
        // even if the commit fails.
        ft.replace(containerID, fragment);
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger2.error(TActionBarActivity.class, "commit allowing state loss faile.", e);
        }
        return fragment;
    }

    public void switchContent(Fragment from, Fragment to, int layoutId) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment not yet added is added and shown, and from is hidden only if it is attached.
        // Otherwise both are already in the manager and only visibility changes, so hidden
        // fragments keep their state.
        if (!to.isAdded()) { // 先判断是否被add过
            ft.add(layoutId, to);
            if (from.isAdded()) {
                ft.hide(from);
            }
            ft.show(to);
        } else {
            ft.hide(from).show(to);
        }
        // This commit is not wrapped in a try, unlike the other fragment helpers, and allowing
        // state loss means the switch may be lost if state was already saved.
        ft.commitAllowingStateLoss();

    }

}
