/*
 * Shows the static login help layout. It only inflates login_help_activity on create and has no
 * other logic.
 */
package com.ixvelor.sfim.login;

import android.os.Bundle;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;

public class LoginHelpActivity extends TActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_help_activity);
    }
}
