/*
 * Routes app launches. When the app already runs in this task it hands off at once. Otherwise it
 * clears the stored main-screen flag, forwards any widget extra and, for a logged-in user, fetches
 * the profile and switches the IM account before opening MainActivity. Every path finishes this
 * activity, and every failure shows an error and falls back to LoginActivity.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.NotificationEntrance;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.login.LoginActivity;
import com.ixvelor.sfim.login.flow.LoginFlow;
import com.ixvelor.sfim.xcbean.MeBean;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericAppCompatActivity;
import evvirel.commons.util.Logger2;

/**
 * Launcher screen. Does what AdActivity does after its countdown: a logged-in user's profile is
 * fetched and the IM account switched, then MainActivity opens; without a login, or when that
 * fails, LoginActivity opens. (Nothing in the app supplies start-up ads, so AdActivity is not
 * started from here.)
 * <p>
 * Also started by the home-screen widget with extra "com.ixvelor.sfim.ECP_WIDGET", which is
 * handed to NotificationEntrance so the main screen handles it.
 */
public class WelcomeActivity extends GenericAppCompatActivity {

    private static final String EXTRA_ECP_WIDGET = "com.ixvelor.sfim.ECP_WIDGET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (!isTaskRoot()) {
            // The app already runs in this task: pass a widget task on and return to it.
            forwardWidgetTask(intent);
            // A plain launcher tap with the app already running just finishes, so the existing
            // task comes back as it was.
            if (isLauncherIntent(intent)) {
                finish();
                return;
            }
            // Other intents, such as a widget start, reopen the screen that matches the current
            // login state.
            if (AccountManager.isLoggedIn()) {
                MainActivity.start(this);
            } else {
                LoginActivity.start(this);
            }
            finish();
            return;
        }

        // A new task holds no main screen, whatever an earlier process stored.
        PrefsStore.getInstance().setMainShowing(false);
        forwardWidgetTask(intent);

        enter();
    }

    private void forwardWidgetTask(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_ECP_WIDGET)) {
            Bundle extras = new Bundle();
            // Only this one string extra is copied into a new bundle; other extras of the intent
            // are dropped.
            extras.putString(EXTRA_ECP_WIDGET, intent.getStringExtra(EXTRA_ECP_WIDGET));
            NotificationEntrance.start(this, extras);
        }
    }

    private static boolean isLauncherIntent(Intent intent) {
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    private void enter() {
        // No login means no network call: LoginActivity opens and this screen finishes.
        if (!AccountManager.isLoggedIn()) {
            LoginActivity.start(this);
            finish();
            return;
        }

        LoadingDialog.show(this, getString(R.string.data_loading), false);
        LoginFlow.fetchMeInfo(this, new ResultCallback<BaseEntity<MeBean>>() {
            @Override
            public void onSuccess(BaseEntity<MeBean> result) {
                // The account switch needs the fetched profile, so it runs only inside the fetch
                // success callback, and MainActivity opens only after both succeed.
                AccountManager.switchAccount(WelcomeActivity.this, result.obj, new AccountManager.SwitchCallback() {
                    @Override
                    public void onSuccess() {
                        LoadingDialog.dismiss();
                        MainActivity.start(WelcomeActivity.this);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.error(WelcomeActivity.class, "nim switch failed.", e);
                        handleLoginError(e);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Logger2.error(WelcomeActivity.class, "get user detail failed.", e);
                handleLoginError(e);
            }
        });
    }

    private void handleLoginError(Throwable e) {
        // The dialog is dismissed first because this activity finishes right after; both the fetch
        // failure and the switch failure end here.
        LoadingDialog.dismiss();
        CommonHelper.showError(this, e);
        LoginActivity.start(this);
        finish();
    }
}
