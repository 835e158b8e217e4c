/*
 * Runs the gesture-pattern drawing flow in one of two modes read from the TYPE extra: mode 0 sets
 * a new pattern, and mode 1 verifies the current pattern first and then sets a new one. When a
 * drawing completes, the track view's listener uses stage to choose between verification, which
 * sends GesturePwdProtocol, and a draw-twice-to-confirm sequence that ends in one of three save
 * protocols. Server replies arrive as EventBus events on the main thread, so the activity must
 * stay registered from onCreate to onDestroy. A successful verify reply moves stage from 1 to 0,
 * and a successful save returns the new pattern to the caller as PATTEN_PWD.
 */
package com.ixvelor.sfim.pattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.pattern.ForgetGesturePwdEvent;
import com.ixvelor.sfim.common.eventbus.pattern.GesturePwdSaveEvent;
import com.ixvelor.sfim.common.eventbus.pattern.PatternVerifyEvent;
import com.ixvelor.sfim.common.http.gesture.GesturePwdProtocol;
import com.ixvelor.sfim.common.http.gesture.SetGesturePwdProtocol;
import com.ixvelor.sfim.common.http.gesture.SetGesturePwdWithForgetProtocol;
import com.ixvelor.sfim.common.http.gesture.UpdateGesturePwdProtocol;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.dialog.MessageDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.pattern.model.AttemptCache;
import com.ixvelor.sfim.pattern.ui.ThumbnailPasswordView;
import com.ixvelor.sfim.pattern.ui.TrackActionForPasswordView;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternModifyActivity extends TActionBarActivity {

    private TextView hintView;

    private TrackActionForPasswordView trackView;

    private TextView forgetView;

    private ThumbnailPasswordView thumbnailView;

    private Animation shakeAnimation;

    private XCRoundImageView headView;

    //0设置手势密码；1修改手势密码
    private int mode;

    // 0绘制新密码；1验证原密码
    private int stage;

    // 原手势密码
    private String originalPattern;

    // 新手势密码
    private String newPattern;

    /**
     * Account password passed in by PatternResetActivity; when it is present in mode 0, the save
     * uses SetGesturePwdWithForgetProtocol instead of SetGesturePwdProtocol.
     */
    private String userPwd;

    /**
     * True once the first drawing of a new pattern has been accepted and stored in the track view.
     * It is reset to false on a mismatch or a failed save, so the user starts over.
     */
    private boolean firstDrawn = false;

    /**
     * Vibration length in milliseconds used by showErrorFeedback.
     */
    private long vibrateMillis = 300L;

    /**
     * The context is cast to Activity, so callers must pass an Activity; the result returns to
     * that Activity's onActivityResult with the given request code.
     */
    public static void start(Context context, int type, int requestCode) {
        Intent intent = new Intent(context, PatternModifyActivity.class);
        intent.putExtra("TYPE", type);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Used after the account password has been verified during a reset; the password travels as
     * the userpwd extra and is read only in mode 0.
     */
    public static void startWithPassword(Context context, int type, int requestCode, String pwd) {
        Intent intent = new Intent(context, PatternModifyActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("userpwd", pwd);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_modify);
        bindViews();
        // readIntent must run after bindViews because it sets text and visibility on the views
        // found there.
        readIntent();
        bindListeners();
        EventBus.getDefault().register(this);
    }

    private void bindViews() {
        hintView = (TextView) findViewById(R.id.pattern_modify_hint_msg);
        trackView = (TrackActionForPasswordView) findViewById(R.id.patter_modify_track);
        forgetView = (TextView) findViewById(R.id.pattern_modify_forget_pwd);
        thumbnailView = (ThumbnailPasswordView) findViewById(R.id.tpv_pattern_thumbnail);
        headView = (XCRoundImageView) findViewById(R.id.iv_pattern_modify_head);

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // A missing TYPE falls back to mode 0; any other value than 0 or 1 leaves stage at its
        // default of 0 and the views as laid out.
        mode = intent.getIntExtra("TYPE", 0);
        if (mode == 0) {
            setTitle(getString(R.string.setting_pattern));
            hintView.setText(getString(R.string.draw_pattern));
            hintView.setTextColor(getResources().getColor(R.color.grey));
            forgetView.setVisibility(View.GONE);
            stage = 0;
            thumbnailView.setVisibility(View.VISIBLE);
            headView.setVisibility(View.GONE);
            if (intent.hasExtra("userpwd")) {
                userPwd = intent.getStringExtra("userpwd");
            }
        } else if (mode == 1) {
            setTitle(getString(R.string.pattern));
            hintView.setText(getString(R.string.draw_original_pattern));
            hintView.setTextColor(getResources().getColor(R.color.grey));
            forgetView.setVisibility(View.VISIBLE);
            stage = 1;
            thumbnailView.setVisibility(View.GONE);
            headView.setVisibility(View.VISIBLE);
            PickerImageLoader.loadCachedAvatar(AccountManager.getAccount(), headView);
        }
    }

    private void bindListeners() {
        trackView.setOnCompleteListener(new TrackActionForPasswordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                // In stage 0, a new pattern needs two matching drawings before it is sent; in
                // stage 1, a single drawing is sent for verification.
                if (stage == 0) {
                    if (!firstDrawn) {
                        // A flag of 1 from the track view rejects the drawing with the
                        // pattern_min_length_error message and leaves firstDrawn false, so the
                        // next drawing still counts as the first.
                        if (trackView.getPointSizeFlag() == 1) {
                            trackView.showErrorState();
                            hintView.setTextColor(getResources().getColor(R.color.grey));
                            hintView.setText(highlightMatches(getString(R.string.pattern_min_length_error), "[0-9]+"));
                            showErrorFeedback();
                            return;
                        } else {
                            // The first drawing is kept in the track view so that checkPassword
                            // can compare the second drawing against it.
                            trackView.saveTmpPassword(password);
                            trackView.clearPattern();
                            firstDrawn = true;
                            hintView.setText(getString(R.string.draw_pattern_again));
                            hintView.setTextColor(getResources().getColor(R.color.grey));
                            thumbnailView.setPattern(password);
                        }
                    } else {
                        if (trackView.checkPassword(password)) {

                            // Stored so the save-reply handlers can return it to the caller once
                            // the server confirms the save.
                            newPattern = password;
                            LoadingDialog.show(PatternModifyActivity.this, getString(R.string.loading));
                            if (mode == 0) {
                                if (!TextUtils.isEmpty(userPwd)) {
                                    new SetGesturePwdWithForgetProtocol(userPwd, password).execute();
                                } else {
                                    new SetGesturePwdProtocol(password).execute();
                                }
                            } else if (mode == 1) {
                                // originalPattern was captured in stage 1, before the verify reply
                                // switched stage to 0.
                                new UpdateGesturePwdProtocol(originalPattern, password).execute();
                            }
                        } else {
                            trackView.showErrorState();
                            hintView.setText(getString(R.string.pattern_not_match));
                            hintView.setTextColor(getResources().getColor(R.color.grey));
                            // A mismatch discards the first drawing, so the next drawing starts a
                            // new pair.
                            firstDrawn = false;
                            thumbnailView.showWrongPattern();
                        }
                    }
                } else if (stage == 1) {
                    // Kept before the request so that a later update can send both the old and the
                    // new pattern.
                    originalPattern = password;
                    LoadingDialog.show(PatternModifyActivity.this, getString(R.string.loading));
                    new GesturePwdProtocol(password).execute();
                }
            }
        });
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 sends the reset result to onActivityResult.
                PatternResetActivity.start(PatternModifyActivity.this, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled reset, such as a back press in PatternResetActivity, leaves this screen in
        // its current stage.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 0: {
                boolean isReset = data.getBooleanExtra("IS_RESET", false);
                boolean isSetPwd = data.getBooleanExtra("IS_SET_PWD", false);
                // If the reset verified the account password but no pattern was saved, this screen
                // reports IS_SET_PWD false and closes, which makes PatternManageActivity close as
                // well; if a pattern was saved, this screen stays open.
                if (isReset) {
                    if (isSetPwd) {
                        return;
                    } else {
                        Intent result = new Intent();
                        result.putExtra("IS_SET_PWD", false);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }

                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Colors every run of characters that matches regex in red and leaves the rest of str
     * unchanged. For example, with [0-9]+ and "try 3 of 5", spans cover "3" at 4..5 and "5" at
     * 9..10.
     */
    private SpannableStringBuilder highlightMatches(String str, String regex) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            ForegroundColorSpan span = new ForegroundColorSpan(NimApplication.getInstance().getResources().getColor(R.color.red_FF5157));
            builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Handles the reply to GesturePwdProtocol; when valid is false the request itself failed, so
     * the drawing is cleared and a toast is shown.
     */
    public void onEventMainThread(PatternVerifyEvent event) {
        LoadingDialog.dismiss();
        if (event.valid) {
            // On LOCK, drawing is disabled and nothing in this class enables it again; the
            // dialog's confirm button opens the reset screen.
            if (event.status == PatternVerifyEvent.Status.LOCK) {
                trackView.clearPattern();
                hintView.setText(getString(R.string.pattern_too_much_error));
                hintView.setTextColor(getResources().getColor(R.color.red_FF5157));
                showErrorFeedback();
                trackView.setTouchEnable(false);
                MessageDialog.showCustomDialog(this, null, getString(R.string.pattern_dialog_too_much_error), 0, R.color.grey, getString(R.string.cancel),
                        getString(R.string.pattern_forget), R.color.grey, R.color.gray_fd545b, 19, new MessageDialog.DialogActionListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                PatternResetActivity.start(PatternModifyActivity.this, 0);
                            }
                        });
            } else if (event.status == PatternVerifyEvent.Status.PWD_ERROR) {
                trackView.showErrorState();
                hintView.setTextColor(getResources().getColor(R.color.grey));
                // event.message fills the format argument of pattern_check_error, and every run of
                // digits in the result is shown in red.
                hintView.setText(highlightMatches(String.format(getString(R.string.pattern_check_error), event.message), "[0-9]+"));
                showErrorFeedback();
            } else if (event.status == PatternVerifyEvent.Status.SUCCESS) {
                // Verification passed, so switching stage to 0 reuses the set-pattern UI.
                // firstDrawn is still false, so the next drawing is the first of the new pair.
                stage = 0;
                forgetView.setVisibility(View.GONE);
                hintView.setText(getString(R.string.draw_pattern));
                hintView.setTextColor(getResources().getColor(R.color.grey));
                trackView.clearPattern();
                thumbnailView.setVisibility(View.VISIBLE);
                headView.setVisibility(View.GONE);
                setTitle(getString(R.string.setting_pattern));
            } else if (event.status == PatternVerifyEvent.Status.NO_PWD) {
                ToastUtil.show(this, getString(R.string.check_falied));
            }
        } else {
            trackView.clearPattern();
            ToastUtil.show(this, getString(R.string.check_falied));
        }
    }

    /**
     * Shakes the hint and vibrates for vibrateMillis; called for the minimum-length, wrong-pattern
     * and lock cases, but not for a second-drawing mismatch.
     */
    private void showErrorFeedback() {
        hintView.startAnimation(shakeAnimation);

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrateMillis);
    }

    /**
     * Handles a save reply. On success, the dialog's confirm button returns newPattern as
     * PATTEN_PWD with RESULT_OK, and AttemptCache's lock times are cleared at once, before the
     * user confirms. On failure, the two-drawing sequence restarts from the first drawing.
     */
    public void onEventMainThread(ForgetGesturePwdEvent flagEvent) {
        LoadingDialog.dismiss();

        if (flagEvent.flag) {
            DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    Intent intent = new Intent();
                    intent.putExtra("PATTEN_PWD", newPattern);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };
            DialogHelper.showFinishedDialogWithConfirm(PatternModifyActivity.this, R.drawable.finished,
                    getString(R.string.setting_success), listener);
            AttemptCache.clearLockTimes();
        } else {
            trackView.clearPattern();
            firstDrawn = false;
            hintView.setText(getString(R.string.draw_pattern));
            hintView.setTextColor(getResources().getColor(R.color.grey));
            ToastUtil.show(this, getString(R.string.setting_failed));
        }

    }

    public void onEventMainThread(GesturePwdSaveEvent flagEvent) {
        LoadingDialog.dismiss();

        // Same success and failure handling as ForgetGesturePwdEvent, with an analytics event
        // added for the mode.
        if (flagEvent.flag) {
            if (mode == 1) {
                Analytics.onEvent("change_pwd_view");
            } else if (mode == 0) {
                Analytics.onEvent("set_pwd_view");
            }
            DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {

                @Override
                public void onConfirm(String text) {
                    Intent intent = new Intent();
                    intent.putExtra("PATTEN_PWD", newPattern);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };
            DialogHelper.showFinishedDialogWithConfirm(PatternModifyActivity.this, R.drawable.finished,
                    getString(R.string.setting_success), listener);
            AttemptCache.clearLockTimes();
        } else {
            trackView.clearPattern();
            firstDrawn = false;
            hintView.setText(getString(R.string.draw_pattern));
            hintView.setTextColor(getResources().getColor(R.color.grey));
            ToastUtil.show(this, getString(R.string.setting_failed));
        }
    }

}
