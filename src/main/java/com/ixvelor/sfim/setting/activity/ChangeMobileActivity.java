/*
 * Shows the user's current mobile number and starts the verification-code flow that changes it.
 * The number comes from AccountManager's current user and is formatted into a string resource. It
 * is written in initViews and again in every onResume.
 */
package com.ixvelor.sfim.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.login.VerificationCodeActivity;

public class ChangeMobileActivity extends TActionBarActivity {
    private TextView currentMobileTips;

    private void initViews() {
        setTitle(R.string.change_mobile_title);

        currentMobileTips = (TextView) findViewById(R.id.current_mobile_tips);

        // The format string is expected to take the mobile number as its single argument.
        currentMobileTips.setText(String.format(getString(R.string.change_mobile_current_mobile_tips), AccountManager.getCurrentUser().mobile));

        Button changeButton = (Button) findViewById(R.id.change_btn);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificationCodeActivity.startChangeMobile(ChangeMobileActivity.this);
            }
        });
    }

    public static void start(final Context context) {
        context.startActivity(new Intent(context, ChangeMobileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_mobile);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This re-reads the current user every time the screen comes back to the front, for
        // example after the verification flow started above. A number that changed there is then
        // shown without recreating the screen. On first launch this repeats the text set in
        // initViews.
        currentMobileTips.setText(String.format(getString(R.string.change_mobile_current_mobile_tips), AccountManager.getCurrentUser().mobile));
    }
}
