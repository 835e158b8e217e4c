/*
 * Asks for the user's current password before letting them set a new one. The next button runs
 * validateInput and then verifyPassword, which sends the password to ApiRequests.modifyPassword.
 * The picture code is sent as well when its row is showing. On success the screen opens
 * SetPwdActivity with request code 1001, and onActivityResult closes this screen once that one
 * returns RESULT_OK. Certain error codes reveal the picture-code row, and from then on every
 * failure reloads the image and the input becomes required.
 */
package com.ixvelor.sfim.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.login.SetPwdActivity;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.CodeException;

public class CertificateCurrentPwdActivity extends TActionBarActivity {
    /**
     * Set in onCreate before initViews, so it exists by the time any click can reach
     * verifyPassword.
     */
    private ApiRequests presenter;

    private ClearableEditTextWithIcon passwordInput;
    private EditText pictureCodeInput;
    private ImageView pictureCode;
    /**
     * Hidden or shown at runtime. Its visibility is the only flag that decides whether a picture
     * code is validated, sent and reloaded.
     */
    private View pictureWrapper;

    private void initViews() {
        setTitle(R.string.certificate_current_pwd_title);

        passwordInput = (ClearableEditTextWithIcon) findViewById(R.id.password);
        final ImageView pwdSwitch = (ImageView) findViewById(R.id.pwd_switch);
        final Button next = (Button) findViewById(R.id.next);

        pwdSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an input type exactly equal to the visible-password variation counts as
                // shown. Any other value, such as the layout's initial type, is treated as hidden,
                // so the tap switches the field to visible.
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdSwitch.setImageResource(R.drawable.icon_eye_hide);
                    passwordInput.setTypeface(Typeface.DEFAULT);
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdSwitch.setImageResource(R.drawable.icon_eye_show);
                }

                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        pictureWrapper = findViewById(R.id.picture_wrapper);
        pictureCodeInput = (EditText) findViewById(R.id.picture_code_input);
        pictureCode = (ImageView) findViewById(R.id.picture_code);
        pictureCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image asks for a fresh picture code tied to the logged-in user's
                // mobile number.
                CommonHelper.loadValidationCodeImage(CertificateCurrentPwdActivity.this, pictureCode,
                        AccountManager.getCurrentUser().mobile);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    verifyPassword();
                }
            }
        });
    }

    public static void start(final Context context) {
        context.startActivity(new Intent(context, CertificateCurrentPwdActivity.class));
    }

    private void verifyPassword() {
        LoadingDialog.show(this, getString(R.string.data_loading), false);

        // A null code tells the request that no picture code is involved. Text typed while the row
        // is hidden is ignored.
        String pictureCodeInputString = null;
        if (pictureWrapper.getVisibility() == View.VISIBLE) {
            pictureCodeInputString = pictureCodeInput.getText().toString();
        }

        // The dialog is not cancelable, and both callbacks dismiss it before doing anything else.
        presenter.modifyPassword(passwordInput.getText().toString(), pictureCodeInputString, new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(final BaseEntity<Boolean> result) {
                LoadingDialog.dismiss();
                // The request code 1001 must match the check in onActivityResult, or this screen
                // would stay open after the new password is set.
                SetPwdActivity.startForResult(CertificateCurrentPwdActivity.this, 1001);
            }

            @Override
            public void onError(final Throwable cause) {
                LoadingDialog.dismiss();
                CommonHelper.showError(CertificateCurrentPwdActivity.this, cause);

                // Only a CodeException carries a code; any other Throwable leaves it null.
                String code = cause instanceof CodeException ? ((CodeException)cause).getCode() : null;
                // Example: an error carrying code 153001 or 113003 shows the picture row. Any
                // other code leaves the visibility as it was, so a row shown earlier stays shown.
                if ("153001".equals(code) || "113003".equals(code)) {
                    pictureWrapper.setVisibility(View.VISIBLE);
                }

                // This runs after the reveal above, so the first failure that shows the row also
                // loads its image. Each later failure replaces the image, since a used code is not
                // retried.
                if (pictureWrapper.getVisibility() == View.VISIBLE) {
                    CommonHelper.loadValidationCodeImage(CertificateCurrentPwdActivity.this, pictureCode,
                            AccountManager.getCurrentUser().mobile);
                }
            }
        });
    }

    private boolean validateInput() {
        // Holds 0 when the input is valid, or otherwise the string resource of the first problem
        // found. The password is checked first, so if both fields are empty only the password
        // message appears.
        int result = 0;

        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            result = R.string.certificate_current_pwd_pwd_empty;
        } else if (pictureWrapper.getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(pictureCodeInput.getText().toString())) {
            result = R.string.certificate_current_pwd_image_code_empty;
        }

        if (result != 0) {
            CommonHelper.showToast(this, result);

            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from SetPwdActivity closes this screen. A cancel leaves the
        // user here to try again.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_certificate_current_pwd);

        // Bound to this activity as context for the API calls.
        presenter = new ApiRequests(this);

        initViews();
    }
}
