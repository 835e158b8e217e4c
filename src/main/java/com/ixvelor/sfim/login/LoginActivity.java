/*
 * Login screen taking an account or mobile number, a password, an area code and, when the server
 * asks for it, a picture verification code. doLogin checks the input, shows a loading dialog and
 * hands off to LoginFlow.login. A success opens MainActivity and passes on the launching intent
 * when the screen was opened from a share. A failure with one of two server codes shows the
 * picture-code row. The account field is filled first from the stored recent mobile number, then
 * from the job number in a background account load. Refresh notifications bound in
 * bindRefreshTypes can also leave the screen after registration.
 */
package com.ixvelor.sfim.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.common.util.sys.NetworkUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.company.activity.CreateCompanyActivity;
import com.ixvelor.sfim.login.flow.LoginFlow;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.Map;

import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.util.CodeException;
import evvirel.commons.util.Logger2;

/**
 * 账号密码登录界面
 */
public class LoginActivity extends TActionBarActivity implements OnKeyListener {
    /**
     * 登录结果回调
     */
    public interface LoginCallback {

        /**
         * 登录成功回调
         */
        public void onLoginSuccess();

        /**
         * 登录失败回调
         */
        public void onLoginFailed(int type, Throwable err);
    }

    private Button loginButton; // 登录按钮

    private ClearableEditTextWithIcon mobileNumInput;
    private TextView areaCodeView;

    private ClearableEditTextWithIcon passwordInput; // 密码输入框

    private String areaCode;

    private ImageView showPwdIcon;

    /**
     * Counts taps on the bottom tip. Three taps, each within 5 s of the one before, show the app
     * version.
     */
    private int clickCount = 0; // 快速点击3次, 显示版本号

    private long lastClickTime = 0;

    /**
     * True when the launching intent has "from" set to "share". The intent is then passed on to
     * the next screen, so the share can go on after login.
     */
    private boolean fromShare = false;

    /**
     * 绑定登录按钮
     */
    private void bindLoginButton() {
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // doLogin runs all the checks and can return early, so the analytics event is
                // logged on every tap, even when no login starts.
                doLogin();
                Analytics.onEvent("login_click");
            }
        });
    }

    /**
     * 启动Activity
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task receives
        // onNewIntent instead of a second instance being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    private void showAreaCode(String code) {
        areaCodeView.setText(String.format(getString(R.string.common_area_code_template), code));
    }

    private ImageView pictureCodeView;

    private View pictureWrapper;

    private ClearableEditTextWithIcon pictureCodeInput;

    private void initViews() {
        mobileNumInput = (ClearableEditTextWithIcon) findViewById(R.id.mobile_num);
        passwordInput = (ClearableEditTextWithIcon) findViewById(R.id.password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        // 设置国家码
        areaCode = getString(R.string.common_default_area_code);
        areaCodeView = (TextView) findViewById(R.id.area_code);
        areaCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.onEvent("countrycode_click");
                // Request code 101 must match the check in onActivityResult, which reads the
                // chosen code.
                SelectAreaCodeActivity.startForResult(LoginActivity.this, 101);
            }
        });

        // 最近登录选择的手机号码显示到手机号码输入框
        String mobileNum = PrefsStore.getInstance().getRecentlyMobile(null);
        if (!TextUtils.isEmpty(mobileNum)) {
            mobileNumInput.setText(mobileNum);
            mobileNumInput.setSelection(mobileNum.length());
            passwordInput.requestFocus();
        } else {
            mobileNumInput.requestFocus();
        }

        // 最近登录选择的国家码
        String recentAreaCode = PrefsStore.getInstance().getRecentlyAreaCode(null);
        if (!TextUtils.isEmpty(recentAreaCode)) {
            // A stored recent area code overrides the default from resources.
            areaCode = recentAreaCode;
        }
        showAreaCode(areaCode);

        // Both fields accept at most 32 characters.
        mobileNumInput.setFilters(new InputFilter[] { new LengthFilter(32) });
        passwordInput.setFilters(new InputFilter[] { new LengthFilter(32) });
        passwordInput.setOnKeyListener(this);
        passwordInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 显示图片验证码时, 密码框的回车不触发登录
                if (pictureWrapper.getVisibility() != View.VISIBLE) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

                        // Goes through the button's click handler, so the same checks and the
                        // analytics event apply as for a tap.
                        return loginButton.performClick();
                    }
                }
                return false;
            }
        });

        // 后台读取账号信息, 回填工号并设置焦点
        AsyncTaskRunner.launch(this, new AsyncCallback<MeBean>() {

            @Override
            public Object doInBackground(AsyncProgress<MeBean> progress) {
                AccountManager.loadAccount();
                return "";
            }

            @Override
            public void onSuccess(MeBean result) {
                // A null result moves focus to the account field. A non-null result replaces the
                // recent-number prefill with the job number, even when the job number is empty.
                if (result == null) {
                    passwordInput.clearFocus();
                    mobileNumInput.requestFocus();
                } else {
                    String jobNumber = result.jobNumber;
                    mobileNumInput.setText(jobNumber);

                    if (TextUtils.isEmpty(jobNumber)) {
                        passwordInput.clearFocus();
                        mobileNumInput.requestFocus();
                    } else {
                        mobileNumInput.clearFocus();
                        passwordInput.requestFocus();
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {
                passwordInput.clearFocus();
                mobileNumInput.requestFocus();
            }
        });

        findViewById(R.id.forget_pwd).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VerificationCodeActivity.startForgetPassword(LoginActivity.this, mobileNumInput.getText().toString(),
                        areaCode);
                Analytics.onEvent("forget_psw_click");
            }
        });

        pictureWrapper = findViewById(R.id.picture_wrapper);
        pictureCodeInput = (ClearableEditTextWithIcon) findViewById(R.id.picture_code_input);
        pictureCodeView = (ImageView) findViewById(R.id.picture_code);
        pictureCodeInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    return loginButton.performClick();
                }
                return false;
            }
        });
        // Tapping the image fetches a new picture code for the typed account. An empty account
        // only shows a toast.
        pictureCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String mobile = mobileNumInput.getEditableText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show(LoginActivity.this, R.string.send_image_code_empty_account);
                    return;
                }

                CommonHelper.loadValidationCodeImage(LoginActivity.this, pictureCodeView, mobile);
            }
        });
    }

    private void doLogin() {
        // The checks run in order: network, then empty fields, then mobile format, then picture
        // code. Each failure shows a toast and returns before the loading dialog appears.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        final String mobileNum = mobileNumInput.getEditableText().toString();
        final String password = passwordInput.getEditableText().toString();
        if (StringUtil.isEmpty(mobileNum) || StringUtil.isEmpty(password)) {
            ToastUtil.show(this, R.string.accountorpsdisempity);
            return;
        }

        // Only a China area code has its number checked as a mobile number. Other regions pass the
        // account through unchecked.
        if (CommonHelper.isChinaCountryCode(areaCode)) {
            if (!CommonHelper.isMobileNumber(mobileNum)) {
                ToastUtil.show(this, R.string.login_mobile_error);
                return;
            }
        }
        String imgCode = null;
        // imgCode stays null unless the picture-code row is shown, and then it must not be empty.
        if (pictureWrapper.getVisibility() == View.VISIBLE) {
            imgCode = pictureCodeInput.getText().toString();
            if (TextUtils.isEmpty(imgCode)) {
                ToastUtil.show(this, R.string.login_empty_image_code);
                return;
            }
        }

        LoadingDialog.show(this, getString(R.string.login_ing), false);
        LoginFlow.login(this, mobileNum, password, areaCode, imgCode, new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                if (fromShare) {
                    MainActivity.startWithIntent(LoginActivity.this, getIntent());
                } else {
                    MainActivity.startWithIntent(LoginActivity.this, null);
                }

                // Finishing removes the login screen, so Back from MainActivity does not return
                // here.
                LoginActivity.this.finish();
            }

            @Override
            public void onLoginFailed(int type, Throwable ex) {
                Logger2.error(LoginActivity.class, "login failed.", ex);

                LoadingDialog.dismiss();
                CommonHelper.showError(LoginActivity.this, ex);
                // Type 0 is the case where ex is cast to CodeException, so that type must always
                // come with a CodeException.
                if (type == 0) {
                    CodeException ce = (CodeException) ex;
                    String code = ce.getCode();
                    // Either of these two codes reveals the picture-code row. Once it is shown,
                    // every later type-0 failure loads a new image, because the check below only
                    // looks at whether the row is visible.
                    if (code.equals("153002") || code.equals("113003")) {
                        pictureWrapper.setVisibility(View.VISIBLE);
                        Analytics.onEvent("vrfcode_no");
                    }
                    if (pictureWrapper.getVisibility() == View.VISIBLE) {
                        CommonHelper.loadValidationCodeImage(LoginActivity.this, pictureCodeView, mobileNum);
                    }
                }
            }
        });
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> bindMaps) {
        super.bindRefreshTypes(bindMaps);

        bindMaps.put("notification_register", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                // Runs only when the bundle says a logon happened. With no current company (id
                // -1), the user goes to create one; otherwise MainActivity opens. In both cases
                // the share intent is passed on when fromShare is set, and this screen then
                // finishes.
                if (bundle.getBoolean("KEY_HAS_LOGON", false)) {
                    if (AccountManager.getCurrentCompanyId() == -1) {
                        Intent intent = null;
                        if (fromShare) {
                            intent = getIntent();
                        }
                        CreateCompanyActivity.start(LoginActivity.this, true, intent);
                    } else {
                        if (fromShare) {
                            MainActivity.startWithIntent(LoginActivity.this, getIntent());
                        } else {
                            MainActivity.startWithIntent(LoginActivity.this, null);
                        }
                    }
                    LoginActivity.this.finish();
                }

            }
        });
        bindMaps.put("notification_recover_password", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                // Only sets LoginFlow's static flag; this screen stays open.
                LoginFlow.nonPasswordLogin = true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            data.getStringExtra("area");
            // The selector returns the code under "code", and the screen shows it at once.
            areaCode = data.getStringExtra("code");
            showAreaCode(areaCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        TextView bottomTip = (TextView) findViewById(R.id.bottom_tip);
        showPwdIcon = (ImageView) findViewById(R.id.show_pwd);
        bottomTip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps more than 5 s apart start the count again. For example, taps at 0 s, 2 s
                // and 4 s show the version; taps at 0 s and 6 s leave the count at 1.
                if (System.currentTimeMillis() - lastClickTime > 5000) {
                    clickCount = 0;
                }
                clickCount++;
                lastClickTime = System.currentTimeMillis();
                if (clickCount >= 3) {
                    clickCount = 0;
                    ToastUtil.showLong(LoginActivity.this,
                            String.format(getString(R.string.cur_ver), DeviceUtils.getVersionName(LoginActivity.this)));
                }
            }
        });

        showPwdIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The password field switches between input types 144 and 129. 144 goes with the
                // eye-show icon, 129 with the eye-hide icon, and the typeface is reset to default
                // when switching to 129.
                if (passwordInput.getInputType() == 144) {
                    passwordInput.setInputType(129);
                    showPwdIcon.setImageResource(R.drawable.icon_eye_hide);
                    passwordInput.setTypeface(Typeface.DEFAULT);
                } else {
                    passwordInput.setInputType(144);
                    showPwdIcon.setImageResource(R.drawable.icon_eye_show);

                }

                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        // The button is bound before initViews, whose editor listeners call
        // loginButton.performClick.
        bindLoginButton();
        initViews();

        TextView register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("register_click");
                VerificationCodeActivity.startRegister(LoginActivity.this, "", "");
            }
        });

        Log.d("login", "onCreate");
        Intent intent = getIntent();
        // fromShare is true only when "from" is exactly "share"; it stays false when the extra is
        // missing.
        if (null != intent && intent.hasExtra("from")) {
            fromShare = intent.getStringExtra("from").equals("share");
        }

        requestForcePermissions();

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false lets key events in the password field go on to their normal handling.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls for share forwarding see the new
        // one.
        this.setIntent(intent);
        if (null != intent && intent.hasExtra("from")) {
            fromShare = intent.getStringExtra("from").equals("share");
        }

        requestForcePermissions();
    }

    @Override
    public void onPermissionAlertCancel(int requestCode) {
        // Cancelling and opening settings in the permission alert are both handled as a refusal of
        // the required permissions.
        onRejectForcePermissions(requestCode);
    }

    @Override
    public void onPermissionAlertSet(int requestCode) {
        onRejectForcePermissions(requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        Log.d("login", "onStart");

        super.onStart();
    }
}
