/*
 * Shows a full-width menu dialog at the bottom of the screen with meeting, memo and task entries
 * around a central create icon. Once the dialog is shown, a posted task records each entry icon's
 * screen position and plays an enter animation: each entry slides, grows and fades in from the
 * create icon's centre slot, and the create icon rotates in. Touching outside, pressing back or
 * tapping the create icon plays the reverse animation and dismisses the dialog when it ends.
 * Tapping an entry records an analytics event, starts that entry's create screen, passing the
 * calendar bean when one is set, and dismisses at once. The exit animators need the icon positions
 * that only the enter pass records.
 */
package com.ixvelor.sfim.meeting.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.meeting.activity.MeetingCreateActivity;
import com.ixvelor.sfim.meeting.activity.ScheduleCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.schedule.bean.CalendarBean;

import java.util.LinkedList;
import java.util.List;

public class ScheduleMenuDialog extends Dialog {
    private CalendarBean calendarBean;

    /**
     * The theme resource is passed straight to Dialog, so the window style comes from it.
     */
    public ScheduleMenuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Shared by both animations: the create icon turns through 135 degrees, every animation set
     * runs 500 ms, and the exit pass shrinks entries to half size while fading them out.
     */
    private int rotationAngle = 135;
    private long animDuration = 500;
    private float scaleFactor = 0.5f;
    /**
     * Screen positions of the meeting, memo and task icons. They stay null until the first enter
     * animation has run after layout, so the exit animators must not run before that.
     */
    private int[] meetingIconLocation;
    private int[] taskIconLocation;
    private int[] memoIconLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks views up, and the views must be bound
        // before bindClickListeners attaches listeners to them.
        setContentView(R.layout.schedule_menu_layout);
        bindViews();
        bindClickListeners();

        setCancelable(true);

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Anchors the window to the bottom centre and widens it to the full screen width, which
        // the centre-slot arithmetic in the animators relies on.
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        params.width = ScreenUtil.getScreenWidth();
        this.getWindow().setAttributes(params);

    }

    private TextView meetingLabel;
    private TextView taskLabel;
    private TextView memoLabel;
    private ImageView meetingIcon;
    private ImageView memoIcon;
    private ImageView taskIcon;
    private ImageView createIcon;
    private LinearLayout meetingLayout;
    private LinearLayout memoLayout;
    private LinearLayout taskLayout;

    private void bindViews() {
        meetingLabel = (TextView) findViewById(R.id.tv_pop_meeting);
        taskLabel = (TextView) findViewById(R.id.tv_pop_task);
        memoLabel = (TextView) findViewById(R.id.tv_pop_memo);

        meetingIcon = (ImageView) findViewById(R.id.iv_pop_meeting);
        memoIcon = (ImageView) findViewById(R.id.iv_pop_memo);
        taskIcon = (ImageView) findViewById(R.id.iv_pop_task);
        createIcon = (ImageView) findViewById(R.id.iv_pop_create);

        meetingLayout = (LinearLayout) findViewById(R.id.ll_pop_meeting);
        memoLayout = (LinearLayout) findViewById(R.id.ll_pop_memo);
        taskLayout = (LinearLayout) findViewById(R.id.ll_pop_task);

    }

    /**
     * The event coordinates are relative to the dialog window, so a touch is outside when it lies
     * more than the window touch slop beyond the decor view's edges; with a slop of 16, x = -20
     * counts as outside and x = -10 does not.
     */
    private boolean isTouchOutside(final Context context, final MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch is consumed and the dialog stays up until the exit animation finishes
        // and calls dismiss.
        if (isTouchOutside(getContext(), event)) {
            playExitAnimation();
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Reverses createIconRotateIn, turning the icon from the rotated angle back to 0 while fading
     * it out; duration and interpolator come from the enclosing set.
     */
    private com.nineoldandroids.animation.AnimatorSet createIconRotateOut(View icon) {
        com.nineoldandroids.animation.ObjectAnimator rotateAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "rotation", new float[]{rotationAngle, 0f});
        com.nineoldandroids.animation.ObjectAnimator alphaAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "alpha", new float[]{1.0f, 0f});
        com.nineoldandroids.animation.AnimatorSet animatorset = new com.nineoldandroids.animation.AnimatorSet();
        animatorset.playTogether(rotateAnimator, alphaAnimator);
        return animatorset;
    }

    private com.nineoldandroids.animation.AnimatorSet createIconRotateIn(View icon) {
        com.nineoldandroids.animation.ObjectAnimator rotateAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "rotation", new float[]{0f, rotationAngle});
        com.nineoldandroids.animation.ObjectAnimator alphaAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "alpha", new float[]{0f, 1.0f});
        com.nineoldandroids.animation.AnimatorSet animatorset = new com.nineoldandroids.animation.AnimatorSet();
        animatorset.playTogether(rotateAnimator, alphaAnimator);
        return animatorset;
    }

    private com.nineoldandroids.animation.AnimatorSet createMeetingEnterAnimator(View meetingIcon, int verticalOffset) {
        // Offset from the meeting icon's recorded screen x to the x where the create icon sits
        // centred: with a 1080 screen, a 120-wide create icon and the icon at x 100, fromX is 540
        // - 60 - 100 = 380, so the entry starts 380 px to the right and slides back to its place.
        // The view animated is the one passed in, while the position comes from the meeting icon
        // field.
        int fromX = ScreenUtil.getScreenWidth() / 2 - createIcon.getWidth() / 2 - meetingIconLocation[0];
        int fromY = meetingIcon.getHeight() + verticalOffset;
        com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(meetingIcon, "translationX", new float[]{fromX, 0f});
        com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(meetingIcon, "translationY", new float[]{fromY, 0f});
        com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(meetingIcon, "scaleX", new float[]{0f, 1.0f});
        com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(meetingIcon, "scaleY", new float[]{0f, 1.0f});
        com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(meetingIcon, "alpha", new float[]{0f, 1.0f});

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        return animatorSet;
    }

    private com.nineoldandroids.animation.AnimatorSet createMemoEnterAnimator(View memIcon, int verticalOffset) {
        float fromX;
        // A measure with spec 0 is UNSPECIFIED, so the measured width and height read below are
        // the sizes the views ask for, not their laid-out sizes.
        memIcon.measure(0, 0);
        // The memo icon's screen x is used, as with the other two icons, so the offset is the
        // distance from it to the centre slot.
        fromX = (ScreenUtil.getScreenWidth() / 2) - createIcon.getMeasuredWidth() / 2 - memoIconLocation[0];
        int fromY = memIcon.getMeasuredHeight() + verticalOffset;
        com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(memIcon, "translationX", new float[]{fromX, 0f});
        com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(memIcon, "translationY", new float[]{fromY, 0f});
        com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(memIcon, "scaleX", new float[]{0f, 1.0f});
        com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(memIcon, "scaleY", new float[]{0f, 1.0f});
        com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(memIcon, "alpha", new float[]{0f, 1.0f});

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        return animatorSet;
    }

    private com.nineoldandroids.animation.AnimatorSet createTaskEnterAnimator(View taskIcon, int verticalOffset) {
        // This is the same formula as in the meeting animator, just rearranged: with the task icon
        // at x 860 on the same screen, fromX is -(860 - 540 + 60) = -380, so the entry starts to
        // the left.
        int fromX = 0 - (taskIconLocation[0] - ScreenUtil.getScreenWidth() / 2 + createIcon.getWidth() / 2);
        int fromY = taskIcon.getHeight() + verticalOffset;
        com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(taskIcon, "translationX", new float[]{fromX, 0f});
        com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(taskIcon, "translationY", new float[]{fromY, 0f});
        com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(taskIcon, "scaleX", new float[]{0f, 1.0f});
        com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(taskIcon, "scaleY", new float[]{0f, 1.0f});
        com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(taskIcon, "alpha", new float[]{0f, 1.0f});

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        return animatorSet;
    }

    /**
     * The bean is read only when an entry is tapped, so setting it after show still takes effect.
     */
    public void setCalendarBean(CalendarBean bean) {
        calendarBean = bean;
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first show, so the views are bound before the enter
        // animation looks them up.
        super.show();
        playEnterAnimation();
    }

    private void playEnterAnimation() {
        // Posting to the layout delays the work until after layout, so getLocationOnScreen and
        // getWidth return laid-out values rather than zeros.
        meetingLayout.post(new Runnable() {
            @Override
            public void run() {

                List<com.nineoldandroids.animation.Animator> animList = new LinkedList<>();

                // Screen positions are captured once, after the first layout pass
                if (meetingIconLocation == null) {
                    meetingIconLocation = new int[2];
                    taskIconLocation = new int[2];
                    memoIconLocation = new int[2];
                    meetingIcon.getLocationOnScreen(meetingIconLocation);
                    taskIcon.getLocationOnScreen(taskIconLocation);
                    memoIcon.getLocationOnScreen(memoIconLocation);

                }

                // The vertical start offset uses the large margin, so each entry rises from one
                // height plus that margin below its resting place.
                int margin = NimApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.margin_large);
                animList.add(createMeetingEnterAnimator(meetingLayout, margin));
                animList.add(createMemoEnterAnimator(memoLayout, margin));
                animList.add(createTaskEnterAnimator(taskLayout, margin));
                animList.add(createIconRotateIn(createIcon));

                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                animatorSet.playTogether(animList);
                animatorSet.setDuration(animDuration);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        // Labels are shown only once the entries have arrived, so they never move
                        // with the animated entries.
                        meetingLabel.setVisibility(View.VISIBLE);
                        memoLabel.setVisibility(View.VISIBLE);
                        taskLabel.setVisibility(View.VISIBLE);
                    }
                });
                animatorSet.start();
            }
        });

    }

    private void playExitAnimation() {
        // Labels are hidden before anything moves, which mirrors the enter pass.
        meetingLabel.setVisibility(View.INVISIBLE);
        memoLabel.setVisibility(View.INVISIBLE);
        taskLabel.setVisibility(View.INVISIBLE);

        // These locals are fresh lookups of the same ids and shadow the fields; the rotate-out
        // below explicitly uses the create icon field.
        LinearLayout meetingLayout = (LinearLayout) findViewById(R.id.ll_pop_meeting);
        LinearLayout memoLayout = (LinearLayout) findViewById(R.id.ll_pop_memo);
        LinearLayout taskLayout = (LinearLayout) findViewById(R.id.ll_pop_task);
        ImageView createIcon = (ImageView) findViewById(R.id.iv_pop_create);

        // The exit pass drops by a mid-sized margin rather than the large margin used when
        // entering.
        int margin = NimApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.margin_mid_x);

        List<com.nineoldandroids.animation.Animator> animList = new LinkedList<>();
        animList.add(createMeetingExitAnimator(meetingLayout, margin));
        animList.add(createMemoExitAnimator(memoLayout, margin));
        animList.add(createTaskExitAnimator(taskLayout, margin));
        animList.add(createIconRotateOut(this.createIcon));

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(animList);
        animatorSet.setDuration(animDuration);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // The dialog is dismissed only when the animation ends, so every exit path
                // (outside touch, back key, create icon) shows the full reverse animation first.
                dismiss();
            }
        });
        animatorSet.start();
    }

    private com.nineoldandroids.animation.AnimatorSet createMeetingExitAnimator(View icon, int verticalOffset) {
        // The target offsets mirror the enter animator's start offsets, so the entry goes back
        // toward the centre slot and below it.
        int toY = icon.getHeight() + verticalOffset;
        int toX = ScreenUtil.getScreenWidth() / 2 - createIcon.getWidth() / 2 - meetingIconLocation[0];

        com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "translationX", new float[]{0f, toX});
        com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "translationY", new float[]{0f, toY});
        // The entry stops at half size instead of zero, and the fade to alpha 0 hides it.
        com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "scaleX", new float[]{1.0f, scaleFactor});
        com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "scaleY", new float[]{1.0f, scaleFactor});
        com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "alpha", new float[]{1f, 0f});

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        return animatorSet;
    }

    private com.nineoldandroids.animation.AnimatorSet createMemoExitAnimator(View icon, int verticalOffset) {
        // Uses measured sizes like createMemoEnterAnimator, so the memo entry's exit target
        // matches where its enter animation started.
        int toY = icon.getMeasuredHeight() + verticalOffset;
        float toX = (ScreenUtil.getScreenWidth() / 2) - createIcon.getMeasuredWidth() / 2 - memoIconLocation[0];

        com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "translationX", new float[]{0f, toX});
        com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "translationY", new float[]{0f, toY});
        com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "scaleX", new float[]{1.0f, scaleFactor});
        com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "scaleY", new float[]{1.0f, scaleFactor});
        com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "alpha", new float[]{1f, 0f});

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        return animatorSet;
    }

    private com.nineoldandroids.animation.AnimatorSet createTaskExitAnimator(View icon, int verticalOffset) {
        int toY = icon.getHeight() + verticalOffset;
        // Gives the negative offset back toward the centre slot, the same value
        // createTaskEnterAnimator started from.
        int toX = 0 - (taskIconLocation[0] - ScreenUtil.getScreenWidth() / 2 + createIcon.getWidth() / 2);

        com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "translationX", new float[]{0f, toX});
        com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "translationY", new float[]{0f, toY});
        com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "scaleX", new float[]{1.0f, scaleFactor});
        com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "scaleY", new float[]{1.0f, scaleFactor});
        com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "alpha", new float[]{1f, 0f});

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        return animatorSet;
    }

    private void bindClickListeners() {
        // Each entry tap dismisses the dialog straight away with no exit animation, after starting
        // that entry's create screen with the calendar bean when one is set and the screen's own
        // defaults when it is not.
        taskIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEventParam("add_task_view", "src", "Scadd");
                if (calendarBean != null) {
                    TaskCreateActivity.start(getContext(), "3", calendarBean);
                } else {
                    TaskCreateActivity.start(getContext(), "3");
                }
                dismiss();
            }
        });

        meetingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarBean != null) {
                    MeetingCreateActivity.startForDate(getContext(), calendarBean);
                } else {
                    MeetingCreateActivity.start(getContext());
                }
                Analytics.onEventParam("add_meeting_view", "src", "Scadd");
                dismiss();
            }
        });

        memoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("sched_reminder_new");
                if (calendarBean != null) {
                    ScheduleCreateActivity.startWithDate(getContext(), calendarBean);
                } else {
                    ScheduleCreateActivity.start(getContext());
                }
                dismiss();
            }
        });

        // Tapping the create icon closes the menu through the animated exit instead of opening
        // anything.
        createIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playExitAnimation();
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key's down press is consumed and turned into the exit animation;
                // the dialog's own back handling never sees it, so dismissal waits for the
                // animation. Every other key is left to the dialog.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            playExitAnimation();
                            return true;
                    }
                }
                return false;
            }
        });
    }
}
