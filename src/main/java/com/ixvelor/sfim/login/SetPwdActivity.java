/*
 * Lets the user set a password in one of three modes, chosen by the "start_type" extra: register,
 * recover or modify. The static starters fill the extras, onCreate reads them into fields, and
 * initViews sets the title and wires the submit button. Submit runs validateInput and then the
 * request for the current mode. Each request shows a loading dialog, and certain failure codes
 * reveal an image code field whose input is sent with later attempts. Register then logs in
 * automatically, recover broadcasts and finishes, and modify returns RESULT_OK to its caller.
 */
package com.ixvelor.sfim.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.login.flow.LoginFlow;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.Toaster;
import evvirel.commons.util.CodeException;
import evvirel.commons.util.Logger2;

public class SetPwdActivity extends TActionBarActivity {

    /**
     * Class passed as the tag to every Logger2 call in this activity.
     */
    private final static Class TAG = SetPwdActivity.class;

    private ClearableEditTextWithIcon passwordInput;
    private ImageView pwdSwitch;
    private Button submitButton;

    private View pictureWrapper;
    private ClearableEditTextWithIcon pictureCodeInput;
    private ImageView pictureCode;

    // 0: register, 1: recover password, 2: modify password
    private int startType = -1;
    private String mobileNum;
    private String smsCode;
    /**
     * Set only by startRegister and stays null in the other modes.
     */
    private String areaCode;

    private ApiRequests apiRequests;

    /**
     * Modify mode sends no phone number or SMS code. validateInput skips those checks for it, and
     * the signed-in account's mobile is used instead.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SetPwdActivity.class);
        intent.putExtra("start_type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Recover mode passes no area code, so areaCode stays null.
     */
    public static void startResetPassword(Context context, String mobileNum, String verificationCode) {
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtra("start_type", 1);
        intent.putExtra("mobileNum", mobileNum);
        intent.putExtra("smsCode", verificationCode);
        context.startActivity(intent);
    }

    public static void startRegister(Context context, String mobileNum, String smsCode, String areaCode) {
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtra("start_type", 0);
        intent.putExtra("mobileNum", mobileNum);
        intent.putExtra("smsCode", smsCode);
        intent.putExtra("areaCode", areaCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        apiRequests = new ApiRequests(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves -1, which the check below treats as an invalid start.
            startType = intent.getIntExtra("start_type", -1);
            if (intent.hasExtra("areaCode")) {
                areaCode = intent.getStringExtra("areaCode");
            }
            mobileNum = intent.getStringExtra("mobileNum");
            smsCode = intent.getStringExtra("smsCode");
        }
        // A missing mode shows an error toast and closes the screen.
        if (startType == -1) {
            Toaster.showToast(this, R.string.common_start_type_error);
            finish();
        }
        initViews();
    }

    private void initViews() {
        setShowActionBarBackBtn(true);
        if (startType == 0) {
            setTitle(R.string.set_pwd_title_for_register);
        } else if (startType == 1) {
            setTitle(R.string.set_pwd_title_for_recover_pwd);
        } else if (startType == 2) {
            setTitle(R.string.set_pwd_title_for_modify_pwd);
        }
        passwordInput = (ClearableEditTextWithIcon) findViewById(R.id.password);
        pwdSwitch = (ImageView) findViewById(R.id.pwd_switch);
        submitButton = (Button) findViewById(R.id.submit);

        pwdSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between input types 144 and 129 and swaps the eye icon to match. The
                // typeface is reset only when switching to 129.
                if (passwordInput.getInputType() == 144) {
                    passwordInput.setInputType(129);
                    pwdSwitch.setImageResource(R.drawable.icon_eye_hide);
                    passwordInput.setTypeface(Typeface.DEFAULT);
                } else {
                    passwordInput.setInputType(144);
                    pwdSwitch.setImageResource(R.drawable.icon_eye_show);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        pictureWrapper = findViewById(R.id.picture_wrapper);
        pictureCodeInput = (ClearableEditTextWithIcon) findViewById(R.id.picture_code_input);
        pictureCode = (ImageView) findViewById(R.id.picture_code);
        pictureCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image loads a new one for the same mobile number that the requests
                // use.
                CommonHelper.loadValidationCodeImage(SetPwdActivity.this, pictureCode, getCodeTargetMobile());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validation passes; the mode then picks which request
                // runs.
                if (validateInput()) {
                    if (startType == 0) {
                        doRegister();
                    } else if (startType == 1) {
                        doRecover();
                    } else if (startType == 2) {
                        doModifyPassword();
                    }
                }
            }
        });
    }

    /**
     * Modify mode uses the signed-in user's mobile from AccountManager; the other modes use the
     * number from the intent.
     */
    private String getCodeTargetMobile() {
        String targetMobile = null;
        if (startType == 2) {
            targetMobile = AccountManager.getCurrentUser().mobile;
        } else {
            targetMobile = mobileNum;
        }
        return targetMobile;
    }

    /**
     * Checks run in order and stop at the first failure with a toast. The phone number and SMS
     * code come first (skipped in modify mode), then the password format via CommonHelper. The
     * image code is checked only while its field is visible.
     */
    private boolean validateInput() {
        if (startType != 2) {
            if (TextUtils.isEmpty(mobileNum)) {
                CommonHelper.showToast(this, R.string.set_pwd_phone_num_error);
                return false;
            }
            if (TextUtils.isEmpty(smsCode)) {
                CommonHelper.showToast(SetPwdActivity.this, R.string.set_pwd_verification_code_error);
                return false;
            }
        }
        if (!CommonHelper.isValidPassword(passwordInput.getText().toString())) {
            CommonHelper.showToast(this, R.string.set_pwd_pwd_format_error);
            return false;
        }
        if (pictureWrapper.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(pictureCodeInput.getText().toString())) {
                CommonHelper.showToast(this, R.string.set_pwd_image_code_error);
                return false;
            }
        }
        return true;
    }

    private void doRecover() {
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        // The image code is sent only while its field is visible; otherwise null is passed.
        String fcode = null;
        if (pictureWrapper.getVisibility() == View.VISIBLE) {
            fcode = pictureCodeInput.getText().toString();
        }
        apiRequests.recoverPassword(mobileNum, passwordInput.getText().toString(), smsCode, fcode, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                LoadingDialog.dismiss();
                CommonHelper.showLongToast(SetPwdActivity.this, R.string.set_pwd_recover_pwd_success);
                // send broadcast
                GenericActivity.sendRefreshBroadcast(SetPwdActivity.this, "notification_recover_password", null);
                finish();
            }

            @Override
            public void onError(Throwable t) {
                Logger2.error(TAG, "recover password", t);
                LoadingDialog.dismiss();
                CommonHelper.showError(SetPwdActivity.this, t);
                // Only a CodeException carries a code; any other Throwable leaves it null.
                String code = t instanceof CodeException ? ((CodeException) t).getCode() : null;
                // these codes ask for a picture code
                if ("153001".equals(code) || "113003".equals(code)) {
                    pictureWrapper.setVisibility(View.VISIBLE);
                }
                // Nothing in this class hides the image code field again. Once it appears, every
                // later failure loads a fresh image, and its input goes with each retry.
                if (pictureWrapper.getVisibility() == View.VISIBLE) {
                    CommonHelper.loadValidationCodeImage(SetPwdActivity.this, pictureCode, getCodeTargetMobile());
                }
            }
        });
    }

    private void doRegister() {
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        // Kept final so the login callback can reuse the same password.
        final String password = passwordInput.getText().toString();
        String fcode = null;
        if (pictureWrapper.getVisibility() == View.VISIBLE) {
            fcode = pictureCodeInput.getText().toString();
        }
        apiRequests.register(mobileNum, password, smsCode, areaCode, fcode, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // The loading dialog stays up through the automatic login and is dismissed in
                // loginAfterRegister.
                Analytics.onEvent("register_success");
                // auto login
                LoginFlow.login(SetPwdActivity.this, mobileNum, password, areaCode, null, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        loginAfterRegister(null);
                    }

                    @Override
                    public void onLoginFailed(int code, Throwable t) {
                        loginAfterRegister(t);
                    }

                    // Both login outcomes end here, so the screen always announces registration
                    // and finishes. KEY_HAS_LOGON tells receivers whether the automatic login
                    // succeeded.
                    private void loginAfterRegister(Throwable t) {
                        if (t != null) {
                            Logger2.error(SetPwdActivity.class, "auto login failed.", t);
                        }
                        LoadingDialog.dismiss();
                        // send broadcast
                        Bundle bd = new Bundle();
                        bd.putBoolean("KEY_HAS_LOGON", t == null);
                        GenericActivity.sendRefreshBroadcast(SetPwdActivity.this, "notification_register", bd);
                        CommonHelper.showLongToast(SetPwdActivity.this, R.string.verification_code_register_success);
                        finish();
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                Logger2.error(TAG, "register", t);
                LoadingDialog.dismiss();
                CommonHelper.showError(SetPwdActivity.this, t);
                String code = t instanceof CodeException ? ((CodeException) t).getCode() : null;
                // these codes ask for a picture code
                if ("153001".equals(code) || "113003".equals(code)) {
                    pictureWrapper.setVisibility(View.VISIBLE);
                }
                if (pictureWrapper.getVisibility() == View.VISIBLE) {
                    CommonHelper.loadValidationCodeImage(SetPwdActivity.this, pictureCode, getCodeTargetMobile());
                }
            }
        });
    }

    private void doModifyPassword() {
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        String fcode = null;
        if (pictureWrapper.getVisibility() == View.VISIBLE) {
            fcode = pictureCodeInput.getText().toString();
        }
        // Sends the new password and any image code through checkPassword; this mode needs no
        // phone number or SMS code.
        apiRequests.checkPassword(passwordInput.getText().toString(), fcode, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> booleanString) {
                LoadingDialog.dismiss();
                CommonHelper.showLongToast(SetPwdActivity.this, R.string.verification_code_modify_pwd_success);
                // RESULT_OK reaches the activity that opened this screen through startForResult.
                SetPwdActivity.this.setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable t) {
                Logger2.error(TAG, "modify password", t);
                LoadingDialog.dismiss();
                CommonHelper.showError(SetPwdActivity.this, t);
                String code = t instanceof CodeException ? ((CodeException) t).getCode() : null;
                // these codes ask for a picture code
                if ("153001".equals(code) || "113003".equals(code)) {
                    pictureWrapper.setVisibility(View.VISIBLE);
                }
                // As in the other requests, once the image code field is visible a fresh image is
                // loaded after each failure.
                if (pictureWrapper.getVisibility() == View.VISIBLE) {
                    CommonHelper.loadValidationCodeImage(SetPwdActivity.this, pictureCode, getCodeTargetMobile());
                }
            }
        });
    }
}
