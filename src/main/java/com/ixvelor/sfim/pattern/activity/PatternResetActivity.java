/*
 * Checks the account password with FindGesturePwdProtocol so that a forgotten gesture pattern can
 * be replaced; the outcome arrives on the main thread as a UserPwdVerifyEvent. In mode 0, a
 * verified password opens PatternModifyActivity in set mode, and that screen's result is turned
 * into IS_RESET, IS_SET_PWD and PATTEN_PWD extras for this screen's caller. In mode 1, a verified
 * password returns RESULT_OK at once. The mode is kept in a static field that start sets.
 */
package com.ixvelor.sfim.pattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.pattern.UserPwdVerifyEvent;
import com.ixvelor.sfim.common.http.gesture.FindGesturePwdProtocol;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.sys.ToastUtil;

import de.greenrobot.event.EventBus;

public class PatternResetActivity extends TActionBarActivity {

    private ClearableEditTextWithIcon pwdInput;

    private Button confirmButton;

    /**
     * Set once the password has been verified in mode 0, and reported as IS_RESET so callers can
     * tell a finished reset from an abandoned one.
     */
    private boolean resetDone = false;

    /**
     * Static and set by start before the activity exists, so all instances share it and it holds
     * the mode of the most recent start call.
     */
    private static int resetMode = 0;

    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, PatternResetActivity.class);
        // The mode also serves as the request code, so the caller receives the result under
        // request code 0 or 1.
        resetMode = mode;
        ((Activity) context).startActivityForResult(intent, mode);
        Analytics.onEvent("fgt_pwd_view");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pattern);
        bindViews();
        bindListeners();
        EventBus.getDefault().register(this);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountPwd = pwdInput.getText().toString();
                // An empty password is rejected here without sending a request.
                if (!TextUtils.isEmpty(accountPwd)) {
                    LoadingDialog.show(PatternResetActivity.this, getString(R.string.loading));
                    if (resetMode == 0) {
                        new FindGesturePwdProtocol(accountPwd).execute();
                    } else if (resetMode == 1) {
                        new FindGesturePwdProtocol(accountPwd, resetMode).execute();
                    }
                } else {
                    ToastUtil.show(PatternResetActivity.this, getString(R.string.password_empty));
                }
            }
        });
    }

    private void bindViews() {
        pwdInput = (ClearableEditTextWithIcon) findViewById(R.id.reset_pattern_pwd);
        confirmButton = (Button) findViewById(R.id.reset_pattern_confirm);
    }

    public void onEventMainThread(UserPwdVerifyEvent flagEvent) {
        LoadingDialog.dismiss();
        if (flagEvent.flag) {
            if (resetMode == 0) {
                resetDone = true;
                // Request code 0 sends the new pattern's result to case 0 of onActivityResult, and
                // the typed password is passed on for the forget-path save protocol.
                PatternModifyActivity.startWithPassword(this, 0, 0, pwdInput.getText().toString());
            } else if (resetMode == 1) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            ToastUtil.show(this, getString(R.string.check_falied));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                Intent result = new Intent();
                // Both outcomes of the nested screen are reported upward as RESULT_OK with extras,
                // so callers must read IS_SET_PWD rather than the result code; any other result
                // code keeps this screen open.
                if (resultCode == RESULT_OK) {
                    String pattern = data != null ? data.getStringExtra("PATTEN_PWD") : null;
                    result.putExtra("IS_RESET", resetDone);
                    result.putExtra("IS_SET_PWD", true);
                    result.putExtra("PATTEN_PWD", pattern);
                } else if (resultCode == RESULT_CANCELED) {
                    result.putExtra("IS_RESET", resetDone);
                    result.putExtra("IS_SET_PWD", false);
                } else {
                    return;
                }
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press reports RESULT_CANCELED, and the callers in this package return early on that
        // code, so they never read these extras.
        Intent result = new Intent();
        result.putExtra("IS_RESET", resetDone);
        result.putExtra("IS_SET_PWD", false);
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
