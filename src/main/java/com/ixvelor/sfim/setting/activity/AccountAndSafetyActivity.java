/*
 * Builds the account-and-safety settings screen: onCreate inflates the layout and then wires three
 * rows, each of which starts another settings screen through that screen's static start method.
 * The screens it opens are changing the mobile number, verifying the current password and setting
 * up the unlock. The screen keeps no state of its own.
 */
package com.ixvelor.sfim.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;

public class AccountAndSafetyActivity extends TActionBarActivity {

    private void initViews() {
        setTitle(R.string.account_and_safety_title);

        findViewById(R.id.change_mobile_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeMobileActivity.start(AccountAndSafetyActivity.this);
            }
        });

        findViewById(R.id.change_pwd_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CertificateCurrentPwdActivity.start(AccountAndSafetyActivity.this);
            }
        });

        findViewById(R.id.set_lock_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlockSetupActivity.start(AccountAndSafetyActivity.this);
            }
        });
    }

    /**
     * Callers only need a Context, because the intent carries no extras. Any screen can open this
     * one the same way that initViews opens the next screens.
     */
    public static void start(final Context context) {
        context.startActivity(new Intent(context, AccountAndSafetyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_and_safety);

        initViews();
    }
}
