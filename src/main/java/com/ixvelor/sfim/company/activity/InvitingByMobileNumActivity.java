/*
 * Form that collects a name and mobile number, validates them, and returns them as a
 * CompanyMemberInfo under "member_info" with RESULT_OK. The "start_type" extra picks the mode:
 * start sets 0 and returns the entry directly, while startForCompany sets 1 and a company id and
 * asks the server through checkEntry whether the number is already in that company before
 * returning. A missing start type shows an error and closes the screen.
 */
package com.ixvelor.sfim.company.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.company.model.CompanyMemberInfo;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.Toaster;

public class InvitingByMobileNumActivity extends TActionBarActivity {

    private EditText nameEdit;
    private EditText mobileEdit;
    /**
     * 0 returns the entry directly, 1 checks membership first, -1 means the extra was absent.
     */
    private int startType;
    /**
     * -1 when the "companyId" extra is absent, which the submit handler rejects in mode 1.
     */
    private long companyId;

    private ApiRequests apiHelper;

    private void initViews() {

        nameEdit = (EditText) findViewById(R.id.name);
        mobileEdit = (EditText) findViewById(R.id.mobile);

        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateInput()) {

                    // Any start type other than 0 or 1 makes the submit button do nothing after
                    // validation.
                    if (startType == 0) {
                        returnResult();
                    } else if (startType == 1) {
                        if (companyId == -1) {
                            CommonHelper.showToast(InvitingByMobileNumActivity.this, R.string
                                    .common_params_error);
                            return;
                        }
                        inviteByMobile();
                    }
                }
            }
        });
    }

    public static void start(Activity ctx, int requestCode) {
        Intent intent = new Intent(ctx, InvitingByMobileNumActivity.class);
        intent.putExtra("start_type", 0);
        ctx.startActivityForResult(intent, requestCode);
    }

    public static void startForCompany(Activity ctx, long companyId, int requestCode) {
        Intent intent = new Intent(ctx, InvitingByMobileNumActivity.class);
        intent.putExtra("start_type", 1);
        intent.putExtra("companyId", companyId);
        ctx.startActivityForResult(intent, requestCode);
    }

    /**
     * Name and mobile are trimmed before checking, so input of only spaces counts as empty; the
     * mobile must also pass CommonHelper.isMobileNumber.
     */
    private boolean validateInput() {

        // 名字不能为空
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CommonHelper.showToast(this, R.string.inviting_by_mobile_name_empty_hint);
            return false;
        }

        // 手机号码不能为空
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            CommonHelper.showToast(this, R.string.inviting_by_mobile_mobile_empty_hint);
            return false;
        }

        // 手机号码格式有误
        if (!CommonHelper.isMobileNumber(mobile)) {
            CommonHelper.showToast(this, R.string.inviting_by_mobile_mobile_error);
            return false;
        }
        return true;
    }

    private void inviteByMobile() {

        LoadingDialog.show(this, getString(R.string.data_loading), false);
        apiHelper.checkEntry(companyId, mobileEdit.getText().toString(), new ResultCallback<BaseEntity<Boolean>>() {
            @Override
            public void onSuccess(BaseEntity<Boolean> result) {
                LoadingDialog.dismiss();
                // A true result means the number already belongs to the company, so the user stays
                // on the form with a long toast and nothing is returned.
                if (result.obj) {
                    CommonHelper.showLongToast(InvitingByMobileNumActivity.this,
                            R.string.inviting_by_mobile_already_in_company);
                    return;
                }
                returnResult();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                CommonHelper.showToast(InvitingByMobileNumActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Builds the result from the trimmed fields and closes the screen; the caller reads
     * "member_info" when the result code is RESULT_OK.
     */
    private void returnResult() {
        Intent data = new Intent();
        CompanyMemberInfo memberInfo = new CompanyMemberInfo();
        memberInfo.name = nameEdit.getText().toString().trim();
        memberInfo.mobile = mobileEdit.getText().toString().trim();
        // Marks the entry as entered in the app.
        memberInfo.source = "app";
        data.putExtra("member_info", memberInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inviting_by_mobile);

        apiHelper = new ApiRequests(this);

        setTitle(R.string.inviting_by_mobile_title);

        // Both extras default to -1 when absent, which the start type check and the company id
        // check use.
        if (getIntent() != null) {
            startType = getIntent().getIntExtra("start_type", -1);
            companyId = getIntent().getLongExtra("companyId", -1);
        }

        // finish() does not return from onCreate, so initViews still runs before the activity
        // closes.
        if (startType == -1) {
            Toaster.showToast(this, R.string.common_start_type_error);
            finish();
        }

        initViews();
    }
}
