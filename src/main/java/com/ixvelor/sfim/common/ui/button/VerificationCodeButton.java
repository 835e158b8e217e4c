/*
 * A button that, once startCounting is called, disables itself and shows a per-second countdown,
 * then returns to its enabled idle look. The counting flag tracks the state: startCounting and
 * stopCounting each return early if the flag already matches, and a single lazily created
 * CountDownTimer is reused. A runnable posted to a Handler stops counting about a second after the
 * last tick, and detaching from the window cancels everything and resets the button.
 */
package com.ixvelor.sfim.common.ui.button;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixvelor.fslinker.R;

public class VerificationCodeButton extends AppCompatButton {
    private CountDownTimer countDownTimer;
    private Handler handler;

    private String idleText;
    private String countingText;

    private int baseTime;

    private int duration;
    private int idleTextColor;
    private int countingTextColor;
    private int idleBackground;
    private int countingBackground;
    private boolean counting;

    public VerificationCodeButton(Context context) {
        super(context);
        init();
    }

    public VerificationCodeButton(Context context, AttributeSet attrs) {
        // defStyleAttr is not passed on; both styled constructors use the platform borderless
        // button style.
        super(context, attrs, android.R.attr.borderlessButtonStyle);
        init();
    }

    public VerificationCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
        init();
    }

    private void createTimer() {
        // Runs for duration minus baseTime plus one extra second, ticking every second. The values
        // are read only when the timer is built, and the timer is reused until detaching clears
        // it, so later setDuration or setBaseTime calls apply only after that.
        countDownTimer = new CountDownTimer(duration - baseTime + 1000, 1000) {
            @Override
            public void onFinish() {
                setText(idleText);
                showIdleState();
                counting = false;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the rounded seconds left minus one, so the default 61000 ms timer first
                // shows 60. countingText serves as the format pattern, with those seconds as a
                // long argument.
                String countingSting = String.format(countingText, Math.round(millisUntilFinished / 1000.0D) - 1);
                setText(countingSting);
                // Integer division makes this true below 2000 ms; the delayed runnable calls
                // stopCounting, which ends the count whether or not onFinish has run.
                if (millisUntilFinished / 1000 <= 1) {
                    handler.postDelayed(resetRunnable, 1000);
                }
            }
        };
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            stopCounting();
        }
    };

    private void showIdleState() {
        setEnabled(true);
        setText(idleText);
        setTextColor(ContextCompat.getColor(getContext(), idleTextColor));
        setBackgroundResource(idleBackground);
    }

    private void showCountingState() {
        setEnabled(false);
        // The unformatted countingText shows until the first tick replaces it.
        setText(countingText);
        setTextColor(ContextCompat.getColor(getContext(), countingTextColor));
        setBackgroundResource(countingBackground);
    }

    public void init() {
        baseTime = 0;
        duration = 60 * 1000;
        idleText = getResources().getString(R.string.verification_code_button_idle_text_default);
        countingText = getResources().getString(R.string.verification_code_button_counting_text_default);
        idleTextColor = R.color.verification_code_button_default_text_color_idle;
        countingTextColor = R.color.verification_code_button_default_text_color_counting;
        idleBackground = R.drawable.icon_btn_bg_common;
        countingBackground = R.drawable.icon_btn_bg_common_disable;
        handler = new Handler();
        setMinHeight(0);
        setMinWidth(0);
        setIncludeFontPadding(false);
        showIdleState();
    }

    public void startCounting() {
        if (counting) {
            return;
        }
        counting = true;
        // The timer is created only once and restarted on later runs, so a timer whose settings
        // are stale stays in use until detach sets it to null.
        if (countDownTimer == null) {
            createTimer();
        }
        countDownTimer.start();
        showCountingState();
    }

    public void stopCounting() {
        if (!counting) {
            return;
        }
        // A pending reset is removed first so it cannot end a count that starts later.
        handler.removeCallbacks(resetRunnable);
        countDownTimer.cancel();
        showIdleState();
        counting = false;
    }

    public boolean isCounting() {
        return counting;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(resetRunnable);
        // After detaching, any running count ends and the button returns to its idle state.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (counting) {
            showIdleState();
            counting = false;
        }
    }

    /**
     * Subtracted from duration, in milliseconds, when the timer is built; 15000 with the default
     * duration gives a 46000 ms timer.
     */
    public void setBaseTime(int baseTime) {
        this.baseTime = baseTime;
    }

    public void setCountingBackground(@IdRes int countingBackground) {
        this.countingBackground = countingBackground;
    }

    /**
     * Null and empty both throw NullPointerException; the text is used as a format pattern on each
     * tick.
     */
    public void setCountingText(String countingText) {
        if (TextUtils.isEmpty(countingText)) {
            throw new NullPointerException("counting text can not be empty");
        }
        this.countingText = countingText;
    }

    public void setCountintTextColor(@IdRes int countingTextColor) {
        this.countingTextColor = countingTextColor;
    }

    /**
     * Duration in milliseconds; zero and negative values are rejected.
     */
    public void setDuration(int duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException("duration must be greater 0");
        }
        this.duration = duration;
    }

    /**
     * Applied to the button at once, even while counting, as well as being stored for the next
     * return to idle.
     */
    public void setIdleBackground(@IdRes int idleBackground) {
        this.idleBackground = idleBackground;
        setBackgroundResource(this.idleBackground);
        invalidate();
    }

    public void setIdleText(String idleText) {
        if (TextUtils.isEmpty(idleText)) {
            throw new NullPointerException("idle text can not be empty");
        }
        this.idleText = idleText;
        setText(idleText);
        invalidate();
    }

    public void setIdleTextColor(@IdRes int idleTextColor) {
        this.idleTextColor = idleTextColor;
        setTextColor(ContextCompat.getColor(getContext(), idleTextColor));
        invalidate();
    }
}
