/*
 * Offers two actions on an existing gesture pattern: changing it through PatternModifyActivity in
 * mode 1, and turning it off. To turn it off, the user first redraws it in PatternVerifyActivity,
 * after which CloseGestureProtocol is sent. In onActivityResult, the IS_RESET and IS_SET_PWD
 * extras returned by the modify screen decide whether this screen stays open. The activity
 * registers with the default EventBus in onCreate and unregisters in onDestroy.
 */
package com.ixvelor.sfim.pattern.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.http.gesture.CloseGestureProtocol;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;

import de.greenrobot.event.EventBus;

public class PatternManageActivity extends TActionBarActivity {

    private TextView modifyView;

    private TextView closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_manage);
        bindViews();
        bindListeners();
        EventBus.getDefault().register(this);
    }

    private void bindListeners() {
        modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 begins by verifying the current pattern, and request code 1 sends its
                // result to case 1 of onActivityResult.
                PatternModifyActivity.start(PatternManageActivity.this, 1, 1);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("close_pwd_view");
                PatternVerifyActivity.startVerifyForReset(PatternManageActivity.this, new PatternResultCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onPatternResult(String pattern, boolean fastLogin) {
                        // Only a pattern drawn by hand (fastLogin false) sends the close request;
                        // a true flag does nothing here.
                        if (!fastLogin) {
                            // Both protocol callbacks dismiss this dialog, so it stays up until
                            // the request ends either way.
                            LoadingDialog.show(PatternManageActivity.this, null);
                            new CloseGestureProtocol(pattern, new CloseGestureProtocol.CloseGestureListener() {
                                @Override
                                public void onSuccess() {
                                    LoadingDialog.dismiss();
                                    DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
                                        @Override
                                        public void onConfirm(String text) {
                                            // The screen closes only after the user confirms the
                                            // success dialog.
                                            PatternManageActivity.this.finish();
                                        }
                                    };
                                    DialogHelper.showFinishedDialogWithConfirm(PatternManageActivity.this, R.drawable.finished, getString(R.string.close_success), listener);
                                }

                                @Override
                                public void onFailure() {
                                    LoadingDialog.dismiss();
                                    ToastUtil.show(PatternManageActivity.this, getString(R.string.close_failed));
                                }
                            }).execute();
                        }
                    }
                });
            }
        });
    }

    private void bindViews() {
        modifyView = (TextView) findViewById(R.id.pattern_modify);
        closeView = (TextView) findViewById(R.id.pattern_close);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, including the extras PatternResetActivity attaches when
        // back is pressed.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 0:
                // Finishes only when a reset was done but no new pattern was set; every other
                // combination keeps the screen open.
                boolean isReset = data.getBooleanExtra("IS_RESET", false);
                boolean isSetPwd = data.getBooleanExtra("IS_SET_PWD", false);
                if (isReset) {
                    if (isSetPwd) {
                        return;
                    } else {
                        finish();
                    }
                }
                break;
            case 1:
                if (data != null) {
                    // The default is true, so a successful modify, whose result carries only
                    // PATTEN_PWD, keeps this screen open. Only an explicit false closes it, and
                    // PatternModifyActivity sends that after a reset that set no new pattern.
                    boolean isSetPattern = data.getBooleanExtra("IS_SET_PWD", true);
                    if (isSetPattern) {
                        return;
                    }
                } else {
                    return;
                }
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
