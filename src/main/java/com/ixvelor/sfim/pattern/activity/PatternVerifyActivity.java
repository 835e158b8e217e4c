/*
 * Screen where the user draws their unlock pattern to prove identity, started in mode 0 (reset) or
 * mode 1 (setup). startVerifyForReset and startVerifyForSetup park the callback and the mode in
 * static fields, and onCreate then takes the callback over. A finished drawing is sent through
 * GesturePwdProtocol while a loading dialog shows. The answer arrives as a PatternVerifyEvent on
 * the main thread: success reports the drawn pattern to the callback and closes the screen, a
 * wrong pattern flashes red with a hint, and a lockout disables drawing. The forgotten-pattern
 * path opens PatternResetActivity, and onActivityResult handles what it returns.
 */
package com.ixvelor.sfim.pattern.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.pattern.PatternVerifyEvent;
import com.ixvelor.sfim.common.http.gesture.GesturePwdProtocol;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.dialog.MessageDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;
import com.ixvelor.sfim.pattern.ui.TrackActionForPasswordView;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入解锁图案来验证用户身份的界面。
 */
public class PatternVerifyActivity extends TActionBarActivity {

    private XCRoundImageView avatarView;
    private TextView forgetPwdView;
    private TrackActionForPasswordView patternView;
    private TextView hintView;
    private Animation shakeAnim;
    /**
     * Length of the vibration in milliseconds, passed to Vibrator.vibrate on each wrong or locked
     * attempt.
     */
    private long vibrateDuration = 300;
    private PatternResultCallback callback;
    /**
     * Static hand-off slot: the start methods fill it before launching, and onCreate moves it into
     * callback and clears it, so a later launch cannot pick up an old callback.
     */
    private static PatternResultCallback pendingCallback;
    // 0: reset, 1: setup; passed on to PatternResetActivity
    private static int mode;
    /**
     * Pattern last sent for checking; the SUCCESS branch passes it to the callback because the
     * event itself is not read for it.
     */
    private String inputPattern;

    /**
     * Wraps content so each non-overlapping match of regexpStr gets its own red span; e.g. "3
     * tries, wait 10" with "[0-9]+" colours "3" and "10" separately.
     */
    private SpannableStringBuilder highlightMatches(String content, String regexpStr) {
        SpannableStringBuilder stylishText = new SpannableStringBuilder(content);
        Matcher matcher = Pattern.compile(regexpStr).matcher(content);
        while (matcher.find()) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    NimApplication.getInstance().getResources().getColor(R.color.red_FF5157));
            stylishText.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stylishText;
    }

    /**
     * The callback must be stored before startActivity because onCreate reads it; CLEAR_TOP
     * removes any screens above an existing instance of this activity in the task.
     */
    public static void startVerifyForReset(Context context, PatternResultCallback action) {
        Intent intent = new Intent(context, PatternVerifyActivity.class);
        pendingCallback = action;
        mode = 0;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void loadAvatar() {
        PickerImageLoader.loadCachedAvatar(AccountManager.getAccount(), avatarView);
    }

    /**
     * Same as startVerifyForReset but records mode 1.
     */
    public static void startVerifyForSetup(Context context, PatternResultCallback action) {
        Intent intent = new Intent(context, PatternVerifyActivity.class);
        pendingCallback = action;
        mode = 1;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void bindListeners() {
        patternView.setOnCompleteListener(new TrackActionForPasswordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                // Remember the pattern before the asynchronous check so the SUCCESS branch can
                // report it. A trace shorter than the view's minimum arrives here as an empty
                // string and is still sent.
                inputPattern = password;
                // onEventMainThread dismisses this dialog when a PatternVerifyEvent arrives.
                LoadingDialog.show(PatternVerifyActivity.this, getString(R.string.loading));
                GesturePwdProtocol gp =
                        new GesturePwdProtocol(password);
                gp.execute();
            }
        });
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the mode set by whichever start method launched this screen.
                PatternResetActivity.start(PatternVerifyActivity.this, mode);
            }
        });
    }

    private void bindViews() {
        avatarView = (XCRoundImageView) findViewById(R.id.pattern_verify_img);

        forgetPwdView = (TextView) findViewById(R.id.pattern_verify_forget_pwd);
        patternView = (TrackActionForPasswordView) findViewById(R.id.patter_verify_track);
        hintView = (TextView) findViewById(R.id.pattern_modify_hint_msg);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    private void shakeAndVibrate() {
        hintView.startAnimation(shakeAnim);
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(vibrateDuration);
    }

    /**
     * Handles results from the reset flow. A cancelled result is ignored. Request 1 reports a
     * finished setup with no password. Request 0 reports the new pattern only when both IS_RESET
     * and IS_SET_PWD are true, and closes this screen whenever IS_RESET is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == 1) {
            callback.onPatternResult(null, true);
            finish();
        }
        if (requestCode == 0) {
            boolean IS_RESET = data.getBooleanExtra("IS_RESET", false);
            boolean IS_SET_PWD = data.getBooleanExtra("IS_SET_PWD", false);
            if (IS_RESET) {
                if (IS_SET_PWD) {
                    String pwd = data.getStringExtra("PATTEN_PWD");
                    if (callback != null) {
                        callback.onPatternResult(pwd, true);
                    }
                }
                finish();
            }
        }
    }

    /**
     * Closing the screen with back tells the callback the user gave up.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Take ownership of the callback left by the start method; an instance created without a
        // preceding start call, for example after the system recreates it, holds null.
        callback = pendingCallback;
        pendingCallback = null;
        setContentView(R.layout.activity_pattern_verify);
        bindViews();
        bindListeners();
        loadAvatar();
        // Lets EventBus deliver PatternVerifyEvent to onEventMainThread on the UI thread; paired
        // with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An event with valid false clears the drawing and shows a failure toast. Otherwise the status
     * picks one branch; NO_PWD only shows a toast and leaves the drawing as it is.
     */
    public void onEventMainThread(PatternVerifyEvent event) {
        LoadingDialog.dismiss();
        if (event.valid) {
            if (event.status == PatternVerifyEvent.Status.LOCK) {
                // 多次错误，中断流程
                patternView.clearPattern();
                hintView.setText(getString(R.string.pattern_too_much_error));
                hintView.setTextColor(getResources().getColor(R.color.red_FF5157));
                shakeAndVibrate();
                // Drawing stays disabled for the rest of this screen's life. The dialog's confirm
                // button opens the reset flow with mode 0, whatever mode this screen was started
                // with.
                patternView.setTouchEnable(false);
                MessageDialog.showCustomDialog(this, null,
                        getString(R.string.pattern_dialog_too_much_error), 0, R.color.grey,
                        getString(R.string.cancel), getString(R.string.pattern_forget),
                        R.color.grey, R.color.gray_fd545b, 19, new MessageDialog.DialogActionListener() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                PatternResetActivity.start(PatternVerifyActivity.this, 0);
                            }
                        });
            } else if (event.status == PatternVerifyEvent.Status.PWD_ERROR) {
                patternView.showErrorState();
                hintView.setTextColor(getResources().getColor(R.color.grey));
                // event.message fills the format string, and then every digit run in the whole
                // text turns red. That includes any numbers the string resource holds itself, not
                // only the message.
                hintView.setText(highlightMatches(String.format(getString(R.string.pattern_check_error), event.message),
                        "[0-9]+"));
                shakeAndVibrate();
            } else if (event.status == PatternVerifyEvent.Status.SUCCESS) {
                if (callback != null) {
                    // fromSetup false marks a plain verification, unlike the onActivityResult
                    // paths, which pass true.
                    callback.onPatternResult(inputPattern, false);
                }
                finish();
            } else if (event.status == PatternVerifyEvent.Status.NO_PWD) {
                ToastUtil.show(this, getString(R.string.check_falied));
            }
        } else {
            patternView.clearPattern();
            ToastUtil.show(this, getString(R.string.check_falied));
        }
    }

}
