/*
 * Runs one phone-verification screen in three modes (register, forgotten password, change mobile),
 * chosen by the "start_type" extra that onCreate reads before initViews, because initViews uses
 * startType, mobile and areaCode. The code button checks the number and requests an SMS of the
 * mode's SmsType. The next button checks that mode's fields, then does one of two things: in
 * register and forget modes it verifies the code and hands off to SetPwdActivity; in change mode
 * it calls the change-mobile API and then rewrites the stored account. A picture-code row appears
 * when a server error carries one of two codes. After that, its input is validated and sent with
 * each verify or change request, and the image is reloaded after each such failure. areaCode,
 * smsType and switchedToForget are shared between the click handlers and the async callbacks.
 */
package com.ixvelor.sfim.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.button.VerificationCodeButton;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.login.model.AreaCodeInfo;
import com.ixvelor.sfim.login.model.SmsType;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.List;
import java.util.Map;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.Toaster;
import evvirel.commons.util.CodeException;
import evvirel.commons.util.Logger2;

/**
 * 验证码 Activity
 * 包含注册/修改密码/修改账号
 */
public class VerificationCodeActivity extends TActionBarActivity {

    /**注册*/
    private static final int TYPE_REGISTER = 0;

    /**忘记密码*/
    private static final int TYPE_FORGET_PWD = 1;

    /**修改账号*/
    private static final int TYPE_CHANGE_MOBILE = 2;

    /**选择国家区号请求码*/
    private static final int REQUEST_ADD_AREA_CODE = 101;

    /**账号 EditText*/
    private EditText phoneNumInput;

    /**验证码 EditText*/
    private EditText verificationCodeInput;

    /**
     * Picture-code row. Its visibility is the only flag that decides whether the picture code is
     * validated and sent, and whether the image is reloaded after an error.
     */
    private View pictureWrapper;
    private EditText pictureCodeInput;
    private ImageView pictureCodeImage;

    /**确定按钮*/
    private Button nextActionButton;

    /**验证码按钮*/
    private VerificationCodeButton authCodeButton;

    /**使用协议 CheckBox*/
    private CheckBox usageProtocolCheck;

    /**接口请求类*/
    private ApiRequests apiClient;

    /**启动类型*/
    private int startType = -1;
    /**电话号码*/
    private String mobile;

    /**区号*/
    private TextView areaCodeView;
    /**
     * Never empty once onCreate has run: it comes from the intent, else from the default resource,
     * and is later replaced by the area picker's result. It gates the China-only format check and
     * is sent with each SMS request and the register hand-off.
     */
    private String areaCode;

    /**发送的验证码类型*/
    private SmsType smsType;
    /**发送验证码后，设置标志位用于校验验证码*/
    private boolean switchedToForget = false;

    /**初始化控件*/
    private void initViews() {
        setShowActionBarBackBtn(true);

        phoneNumInput = (EditText) findViewById(R.id.phone_num);
        // Prefills the number passed by startRegister or startForgetPassword and puts the cursor
        // after its last digit.
        if (!TextUtils.isEmpty(mobile)) {
            phoneNumInput.setText(mobile);
            phoneNumInput.setSelection(mobile.length());
        }
        verificationCodeInput = (EditText) findViewById(R.id.verification_code);
        nextActionButton = (Button) findViewById(R.id.next_action);
        usageProtocolCheck = (CheckBox) findViewById(R.id.usage_protocol);

        authCodeButton = (VerificationCodeButton) findViewById(R.id.auth_code_btn);
        authCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown runs, so only one SMS request goes out per
                // countdown.
                if (!authCodeButton.isCounting()) {
                    String phoneNumStr = phoneNumInput.getText().toString();
                    if (TextUtils.isEmpty(phoneNumStr)) {
                        CommonHelper.showToast(VerificationCodeActivity.this, R.string.verification_code_mobile_num_error);
                        return;
                    }
                    // The format check applies only to China area codes; for other regions, any
                    // non-empty number is accepted.
                    if (CommonHelper.isChinaCountryCode(areaCode) && !CommonHelper.isMobileNumber(phoneNumStr)) {
                        CommonHelper.showToast(VerificationCodeActivity.this, R.string.verification_code_mobile_num_format_error);
                        return;
                    }
                    // The countdown starts before the request, which blocks repeat taps while it
                    // is in flight. sendSmsCode stops it on failure, except in the case that
                    // switches to the forget flow.
                    authCodeButton.startCounting();
                    //发送验证码
                    sendSmsCode(phoneNumStr);
                    Analytics.onEvent("code_click");
                }
            }
        });
        areaCodeView = (TextView) findViewById(R.id.area_code);
        areaCodeView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The chosen code comes back through onActivityResult under REQUEST_ADD_AREA_CODE.
                SelectAreaCodeActivity.startForResult(VerificationCodeActivity.this, REQUEST_ADD_AREA_CODE);
            }
        });
        // Shows the starting code: the one from the intent, or the default set in onCreate.
        showAreaCode(areaCode);

        pictureWrapper = findViewById(R.id.picture_wrapper);
        pictureCodeInput = (EditText) findViewById(R.id.picture_code_input);
        pictureCodeImage = (ImageView) findViewById(R.id.picture_code);
        pictureCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = phoneNumInput.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    CommonHelper.showToast(VerificationCodeActivity.this, R.string.send_image_code_empty_account);
                    return;
                }
                // The image is requested for the typed account, so an empty account is rejected
                // before loading.
                CommonHelper.loadValidationCodeImage(VerificationCodeActivity.this, pictureCodeImage, username);
            }
        });

        // smsType is assigned only here. When startType matches none of the three modes, no
        // next-button handler is set and smsType stays null.
        if (startType == TYPE_REGISTER) {
            //注册
            setupRegisterMode();
            smsType = SmsType.REGISTER;
        } else if (startType == TYPE_FORGET_PWD) {
            //忘记密码
            setupForgetMode();
            smsType = SmsType.FORGET;
        } else if (startType == TYPE_CHANGE_MOBILE) {
            //更换手机号码
            setupChangeMode();
            smsType = SmsType.ALTER;
        }
    }

    /**
     * 启动更换手机号页面
     */
    public static void startChangeMobile(Context context) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        // No mobile or area extras are added, so the number field starts empty and onCreate falls
        // back to the default area code.
        intent.putExtra("start_type", TYPE_CHANGE_MOBILE);
        context.startActivity(intent);
    }

    /**
     * 启动注册页面
     */
    public static void startRegister(Context context, String phoneNum, String areaCode) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra("start_type", TYPE_REGISTER);
        intent.putExtra("mobile", phoneNum);
        intent.putExtra("area_code", areaCode);
        context.startActivity(intent);
    }

    /**更新当前账号信息中的手机号码*/
    private void changeMobile(final String phoneNum) {
        MeBean currentUser = AccountManager.getCurrentUser();
        // Mutates the current user object and passes that same object to switchAccount, so the new
        // number is what gets stored.
        currentUser.mobile = phoneNum;
        AccountManager.switchAccount(this, currentUser, false, new AccountManager.SwitchCallback() {
            @Override
            public void onSuccess() {
                // The loading dialog opened in submitChangeMobile stays up through both the API
                // call and the account switch, and is closed here.
                LoadingDialog.dismiss();
                CommonHelper.showLongToast(VerificationCodeActivity.this, R.string.verification_code_change_mobile_success);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // This branch also dismisses the dialog, shows a toast and closes the screen, so
                // the user leaves the page after either callback.
                LoadingDialog.dismiss();
                CommonHelper.showLongToast(VerificationCodeActivity.this, R.string.verification_code_change_mobile_success);
                finish();
            }
        });
    }

    /**校验验证码有效性并提交(内含判断是忘记密码还是注册)*/
    private void verifyAndProceed(final String phoneNum, final String smsCode, final String picCode, final SmsType type) {
        // The dialog stays up until one of the two callbacks below dismisses it.
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        apiClient.checkSmsCode(phoneNum, smsCode, type, picCode, new ResultCallback<BaseEntity<List<AreaCodeInfo>>>() {
            @Override
            public void onSuccess(BaseEntity<List<AreaCodeInfo>> model) {
                LoadingDialog.dismiss();
                // In register mode, type can be FORGET when switchedToForget is set, which sends
                // the user to reset the password instead. The hand-off reads the fields again
                // rather than using the parameters, and only the register path passes areaCode.
                if (type == SmsType.REGISTER) {
                    //注册
                    SetPwdActivity.startRegister(VerificationCodeActivity.this, phoneNumInput.getText().toString(),
                            verificationCodeInput.getText().toString(), areaCode);
                } else if (type == SmsType.FORGET) {
                    //忘记密码
                    SetPwdActivity.startResetPassword(VerificationCodeActivity.this, phoneNumInput.getText().toString(),
                            verificationCodeInput.getText().toString());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
                CommonHelper.showError(VerificationCodeActivity.this, throwable);
                // Only a CodeException carries a code; any other Throwable leaves it null.
                String code = throwable instanceof CodeException ? ((CodeException) throwable).getCode() : null;
                // Either code reveals the picture row. Nothing here hides it again, so once shown
                // it stays shown for the rest of the screen's life.
                if ("153001".equals(code) || "113003".equals(code)) {
                    pictureWrapper.setVisibility(View.VISIBLE);
                }
                // Whenever the row is visible, each failure loads a fresh image, so the next
                // attempt never reuses the picture that was just submitted.
                if (pictureWrapper.getVisibility() == View.VISIBLE) {
                    CommonHelper.loadValidationCodeImage(VerificationCodeActivity.this, pictureCodeImage, phoneNum);
                }
            }

        });
    }

    /**初始化注册页面*/
    private void setupRegisterMode() {
        setTitle(R.string.verification_code_register_title);
        nextActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!validateRegisterInput()) {
                    return;
                }
                // switchedToForget is set when a register-mode send fails with code 143009. The
                // code check then runs as FORGET, and a later successful register send sets it
                // back to REGISTER.
                SmsType type = switchedToForget ? SmsType.FORGET : smsType;
                // null tells the API that no picture code applies while the row is hidden.
                String picCode = pictureWrapper.getVisibility() == View.VISIBLE ? pictureCodeInput.getText().toString() : null;
                verifyAndProceed(phoneNumInput.getText().toString(), verificationCodeInput.getText().toString(), picCode, type);
            }
        });

        SpannableString ss = new SpannableString(getString(R.string.verification_code_usage_protocol));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Recolours only the link part of the text; the span otherwise keeps the default
                // link styling from super.
                ds.setColor(ContextCompat.getColor(VerificationCodeActivity.this, R.color.gray_afafaf));
            }

            @Override
            public void onClick(View widget) {
                //使用协议
                String url = "https://console.example/static-mconsole/protocol/protocol.html";
                WebViewActivity.startWebView(VerificationCodeActivity.this, url, false);
            }
        };
        // The span starts at index 2, so the first two characters stay plain text and the rest
        // opens the protocol page. A resource string shorter than two characters would make
        // setSpan throw.
        ss.setSpan(clickableSpan, 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usageProtocolCheck.setText(ss);
        // A transparent highlight stops a coloured block from flashing over the link when it is
        // tapped.
        usageProtocolCheck.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan and would
        // only toggle the checkbox.
        usageProtocolCheck.setMovementMethod(LinkMovementMethod.getInstance());

        usageProtocolCheck.setVisibility(View.VISIBLE);
    }

    /**
     * 启动忘记密码页面
     */
    public static void startForgetPassword(Context context, String phoneNum, String areaCode) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra("start_type", TYPE_FORGET_PWD);
        intent.putExtra("mobile", phoneNum);
        intent.putExtra("area_code", areaCode);
        context.startActivity(intent);
    }

    /**
     * 发送验证码
     *
     * @param phoneNum 电话号码
     */
    private void sendSmsCode(final String phoneNum) {
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        // areaCode and smsType are read when the request is sent, so an area picked after the
        // countdown started is used on the next send.
        apiClient.sendSmsCode(phoneNum, areaCode, smsType, new ResultCallback<BaseEntity<List<AreaCodeInfo>>>() {
            @Override
            public void onSuccess(BaseEntity<List<AreaCodeInfo>> model) {
                LoadingDialog.dismiss();
                CommonHelper.showLongToast(VerificationCodeActivity.this, R.string.verification_code_verification_code_sent);
                // A successful register-mode send clears the switch, so the next check uses
                // REGISTER again.
                if (smsType == SmsType.REGISTER) {
                    switchedToForget = false;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error(VerificationCodeActivity.class, "request send sms failed.", throwable);
                LoadingDialog.dismiss();
                // Only a CodeException with 143009 during a register send takes this branch. The
                // countdown keeps running, no error dialog is shown, and the next code check uses
                // FORGET.
                if (smsType == SmsType.REGISTER && throwable instanceof CodeException
                        && "143009".equals(((CodeException) throwable).getCode())) {
                    //去找回密码
                    CommonHelper.showLongToast(VerificationCodeActivity.this, R.string.verification_code_verification_code_to_forget);
                    switchedToForget = true;
                    return ;
                }
                //发送验证码失败
                authCodeButton.stopCounting();
                // The countdown was stopped just before this, so after any other failure the user
                // can request a new code at once.
                CommonHelper.showError(VerificationCodeActivity.this, throwable);
            }
        });
    }

    private void showAreaCode(String areaCode) {
        // Inserts the code into the template resource using String.format, with areaCode as the
        // only argument.
        areaCodeView.setText(String.format(getString(R.string.common_area_code_template), areaCode));
    }

    /**
     * The checks run in order, and only the first failure is shown; msg stays 0 when every check
     * passes. Example: an empty number together with an unticked protocol box shows only the
     * mobile-number error.
     */
    private boolean validateRegisterInput() {
        int msg = 0;
        String phoneNum = phoneNumInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            msg = R.string.verification_code_mobile_num_error;
        } else if (CommonHelper.isChinaCountryCode(areaCode) && !CommonHelper.isMobileNumber(phoneNum)) {
            msg = R.string.verification_code_mobile_num_format_error;
        } else if (TextUtils.isEmpty(verificationCodeInput.getText().toString())) {
            msg = R.string.verification_code_verification_code_error;
        } else if (pictureWrapper.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pictureCodeInput.getText().toString())) {
            msg = R.string.verification_code_picture_code_error;
        } else if (!usageProtocolCheck.isChecked()) {
            msg = R.string.verification_code_usage_protocol_error;
        }
        if (msg != 0) {
            CommonHelper.showToast(this, msg);
            return false;
        }
        return true;
    }

    /**初始化忘记密码页面*/
    private void setupForgetMode() {
        setTitle(R.string.verification_code_forget_pwd_title);
        nextActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!validateForgetInput()) {
                    return;
                }
                String picCode = pictureWrapper.getVisibility() == View.VISIBLE ? pictureCodeInput.getText().toString() : null;
                verifyAndProceed(phoneNumInput.getText().toString(), verificationCodeInput.getText().toString(), picCode, smsType);
            }
        });

        usageProtocolCheck.setVisibility(View.GONE);
    }

    /**
     * The same chain as validateRegisterInput, minus the protocol checkbox, which is hidden in
     * this mode.
     */
    private boolean validateForgetInput() {
        int msg = 0;
        String phoneNum = phoneNumInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            msg = R.string.verification_code_mobile_num_error;
        } else if (CommonHelper.isChinaCountryCode(areaCode) && !CommonHelper.isMobileNumber(phoneNum)) {
            msg = R.string.verification_code_mobile_num_format_error;
        } else if (TextUtils.isEmpty(verificationCodeInput.getText().toString())) {
            msg = R.string.verification_code_verification_code_error;
        } else if (pictureWrapper.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pictureCodeInput.getText().toString())) {
            msg = R.string.verification_code_picture_code_error;
        }
        if (msg != 0) {
            CommonHelper.showToast(this, msg);
            return false;
        }
        return true;
    }

    /**初始化更改账号页面*/
    private void setupChangeMode() {
        setTitle(R.string.verification_code_change_mobile);
        nextActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateChangeInput()) {
                    return;
                }
                submitChangeMobile();
            }
        });

        usageProtocolCheck.setVisibility(View.GONE);
    }

    /**
     * The same checks as validateForgetInput. The picture code is required only while its row is
     * visible.
     */
    private boolean validateChangeInput() {
        int msg = 0;
        String phoneNum = phoneNumInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            msg = R.string.verification_code_mobile_num_error;
        } else if (CommonHelper.isChinaCountryCode(areaCode) && !CommonHelper.isMobileNumber(phoneNum)) {
            msg = R.string.verification_code_mobile_num_format_error;
        } else if (TextUtils.isEmpty(verificationCodeInput.getText().toString())) {
            msg = R.string.verification_code_verification_code_error;
        } else if (pictureWrapper.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pictureCodeInput.getText().toString())) {
            msg = R.string.verification_code_picture_code_error;
        }
        if (msg != 0) {
            CommonHelper.showToast(this, msg);
            return false;
        }
        return true;
    }

    /**
     * Sends the number, SMS code and optional picture code, but not areaCode. phoneNum is final so
     * that both callbacks can use the submitted value even if the field is edited meanwhile.
     */
    private void submitChangeMobile() {
        final String phoneNum = phoneNumInput.getText().toString();
        String smsCode = verificationCodeInput.getText().toString();
        String picCode = pictureWrapper.getVisibility() == View.VISIBLE ? pictureCodeInput.getText().toString() : null;
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        apiClient.changeMobile(phoneNum, smsCode, picCode, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> model) {
                // The dialog is not dismissed here; changeMobile's account-switch callbacks close
                // it.
                changeMobile(phoneNum);
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
                CommonHelper.showError(VerificationCodeActivity.this, throwable);
                String code = throwable instanceof CodeException ? ((CodeException) throwable).getCode() : null;
                // Reveals the picture row and reloads the image under the same rules as
                // verifyAndProceed.
                if ("153001".equals(code) || "113003".equals(code)) {
                    pictureWrapper.setVisibility(View.VISIBLE);
                }
                if (pictureWrapper.getVisibility() == View.VISIBLE) {
                    CommonHelper.loadValidationCodeImage(VerificationCodeActivity.this, pictureCodeImage, phoneNum);
                }
            }
        });
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> refreshTypes) {
        super.bindRefreshTypes(refreshTypes);
        // Each key maps to a StateRestorable whose restoreState just finishes this screen, so
        // delivering either key closes it whatever Bundle is passed.
        refreshTypes.put("notification_recover_password", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                finish();
            }
        });
        refreshTypes.put("notification_register", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without RESULT_OK and leaves the current areaCode and label
        // unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_ADD_AREA_CODE:
                    data.getStringExtra("area");
                    // Replaces the shared areaCode, which later validation and SMS sends will
                    // read.
                    areaCode = data.getStringExtra("code");
                    showAreaCode(areaCode);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        // Created before initViews, because the click handlers it wires up call apiClient.
        apiClient = new ApiRequests(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing or unknown extra leaves -1, which is checked below.
            startType = intent.getIntExtra("start_type", -1);
            mobile = intent.getStringExtra("mobile");
            areaCode = intent.getStringExtra("area_code");
        }
        // Covers both a missing extra and an empty one, so showAreaCode and the China check always
        // receive a value.
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = getString(R.string.common_default_area_code);
        }
        // finish only schedules the close, so initViews below still runs. With -1, no mode setup
        // is applied.
        if (startType == -1) {
            Toaster.showToast(this, R.string.common_start_type_error);
            finish();
        }
        initViews();
    }

}
