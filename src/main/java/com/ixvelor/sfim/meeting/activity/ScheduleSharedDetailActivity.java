/*
 * Shows another user's shared schedule, identified by the "workID" extra, in day or week mode, and
 * lets the viewer follow or unfollow that user. dateText is the shared label. In day mode it shows
 * selectedDate as "year-month-day" with a down arrow and opens a month picker on tap; in week mode
 * it shows yearMonth as "year-month" and is disabled. Both fragments get the handler and report
 * the shown day or month back through messages 3 and 4, while picker choices and DateSelectEvent
 * push a new range into the day fragment. Follow state comes in through messages 1 and 2 and the
 * AddSharedUserEvent and CancelSharedUserEvent handlers.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.meeting.AddSharedUserEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CancelSharedUserEvent;
import com.ixvelor.sfim.common.eventbus.meeting.DateSelectEvent;
import com.ixvelor.sfim.common.task.LogoutTask;
import com.ixvelor.sfim.common.task.SingleNameTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.fragment.DayFragment;
import com.ixvelor.sfim.meeting.fragment.WeekFragment;
import com.ixvelor.sfim.meeting.ui.CalendarDialog;
import com.ixvelor.sfim.meeting.ui.calendar.views.MonthView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 他人的日程分享
 */
public class ScheduleSharedDetailActivity extends TActionBarActivity {
    /**
     * Decides what the follow button does: true asks for confirmation and then unfollows, false
     * starts a follow request.
     */
    private boolean following = false;
    /**
     * Day text in "year-month-day" form with unpadded parts; showDateArrow restores it whenever
     * day mode comes back.
     */
    private String selectedDate;
    /**
     * "year-month" text shown in week mode; set to the current month at start and afterwards by
     * message 4.
     */
    private String yearMonth;
    private String name;
    public String workId;
    private long startMillis;
    private long endMillis;
    private TextView followButton;
    public TextView dateText;
    private TextView dayTab;
    private TextView weekTab;
    private WeekFragment weekFragment;
    private DayFragment dayFragment;
    private SimpleDateFormat sdf = null;
    private SimpleDateFormat sdf2 = null;
    private CalendarDialog calendarDialog;

    private void readIntent() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        workId = intent.getStringExtra("workID");
    }

    // 1/2: follow state loaded, 3: shown day changed, 4: shown month changed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    followButton.setText(getResources().getString(
                            R.string.cancel_concern));
                    following = true;
                    break;
                case 2:
                    followButton.setText(getResources().getString(
                            R.string.concern));
                    following = false;
                    break;
                case 3:
                    // Day and month messages both carry their time in milliseconds under the
                    // "time" key of the message bundle.
                    Bundle b = msg.getData();
                    long millis = b.getLong("time");
                    showDay(millis);
                    break;
                case 4:
                    Bundle b2 = msg.getData();
                    long millis2 = b2.getLong("time");
                    showMonth(millis2);
                    break;
            }
        }
    };

    private void showDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; the parts are not zero padded, so month
        // index 2 with day 5 gives text ending in "-3-5".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateText.setText(year + "-" + month + "-" + day);
        selectedDate = dateText.getText().toString();
    }

    public static void start(Activity activity, String name, String workID) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("workID", workID);

        intent.setClass(activity, ScheduleSharedDetailActivity.class);
        activity.startActivity(intent);
    }

    private void showPickedDate(String date) {
        // The picker reports dates with dots; swapping them for dashes gives the form that
        // currentDayMillis parses and showDateArrow restores.
        String newDate = date.replace(".", "-");
        dateText.setText(newDate);

        selectedDate = dateText.getText().toString();
        showDateArrow();
    }

    private long getDateMillis(String dateStr) {
        // split takes a regex, so the dot is escaped. The string needs at least three numeric
        // parts, or the index or parseInt throws. A month part of 3 becomes Calendar index 2, and
        // the time is set to 00:00:01 local.
        String[] date = dateStr.split("\\.");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]), 0, 0, 1);
        return calendar.getTimeInMillis();
    }


    private void bindViews() {
        dateText = (TextView) findViewById(R.id.share_schedule_time);
        dayTab = (TextView) findViewById(R.id.switch_day);
        weekTab = (TextView) findViewById(R.id.switch_week);

        // Day mode is the starting state, matching the day fragment that showContentFragment puts
        // in first.
        dayTab.setSelected(true);
        weekTab.setSelected(false);

        weekTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment switch happens only when leaving day mode; tapping an already
                // selected week tab just logs the event again and reapplies the month label.
                if (dayTab.isSelected()) {
                    switchShareContent(dayFragment, weekFragment);
                }
                // 添加事件上传
                Analytics.onEventParam("schshare_mode_tap", "status", "week_mode");
                dayTab.setSelected(false);
                weekTab.setSelected(true);
                showMonthLabel();

            }
        });

        dayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekTab.isSelected()) {
                    switchShareContent(weekFragment, dayFragment);
                }
                // 添加事件上传
                Analytics.onEventParam("schshare_mode_tap", "status", "day_mode");
                dayTab.setSelected(true);
                weekTab.setSelected(false);
                showDateArrow();
            }
        });

        // Seeds both labels from today, selectedDate as "Y-M-D" and yearMonth as "Y-M", so each
        // mode has text before any fragment reports back.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        dateText.setText(year + "-" + month + "-" + day);
        selectedDate = dateText.getText().toString();
        yearMonth = year + "-" + month;
        showDateArrow();
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month picker opens only in day mode.
                if (dayTab.isSelected()) {
                    showMonthPicker();
                }
            }
        });
    }

    private void showMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        dateText.setText(year + "-" + month);
        yearMonth = dateText.getText().toString();
    }

    private void initTitleAndFollow() {
        setTitle(name);
        followButton = ActionBarRightViews.addRightTextView(this, "");
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollowing goes through a confirm dialog, while following starts SingleNameTask
                // at once with no loading dialog.
                if (following) {
                    confirmUnfollow();
                } else {
                    // 添加事件上传
                    Analytics.onEventParam("schshare_follow_tap", "status", "cancle_follow");
                    SingleNameTask nameTask = new SingleNameTask(workId);
                    nameTask.execute();
                }
            }
        });
    }

    private void loadPickedDate(String date) {
        startMillis = getDateMillis(date);
        // 24 * 3600 * 1000 = 86,400,000 ms, one day, and fits in an int; the range runs from
        // 00:00:01 on the picked day to the same time on the next day.
        endMillis = startMillis + 24 * 3600 * 1000;
        dayFragment.loadTimeRange(startMillis, endMillis);
        // calendarDialog is non-null here, because this runs only from that dialog's own date
        // listener.
        calendarDialog.hide();
    }

    private void confirmUnfollow() {
        DialogHelper.showTwoButtonTipDialog(this,
                getString(R.string.is_cancel_concern),
                getString(R.string.cancel),
                getString(R.string.confirm),
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(String userName) {
                        // 添加事件上传
                        Analytics.onEventParam("schshare_follow_tap", "status", "add_follow");

                        // Shown here and dismissed in the CancelSharedUserEvent handler on either
                        // outcome.
                        LoadingDialog.show(ScheduleSharedDetailActivity.this, getString(R.string.loading));
                        LogoutTask logout = new LogoutTask(workId);
                        logout.execute();
                    }
                }
        );
    }

    private void initDateRange() {
        Calendar cal = Calendar.getInstance();
        // Only hour, minute and millisecond are set and the seconds keep the current clock value,
        // so startMillis falls in the first minute of today and endMillis in the last.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 1);
        startMillis = cal.getTimeInMillis();

        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.MILLISECOND, 1);
        endMillis = cal2.getTimeInMillis();
    }

    private long currentDayMillis() {
        String currentDate = dateText.getText().toString();
        // Expects dateText to hold "year-month-day". With the week-mode "year-month" label the
        // third part is missing and date[2] throws, so call this only while the day label is
        // shown.
        String[] date = currentDate.split("-");

        int year = Integer.parseInt(date[0]);
        int month = Integer.parseInt(date[1]);
        int day = Integer.parseInt(date[2]);

        Calendar calendar = Calendar.getInstance();
        // Uses the same 00:00:01 local time as getDateMillis, so both ways of naming a day give
        // matching values.
        calendar.set(year, month - 1, day, 0, 0, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Must run after bindViews and initDateRange, since it reads dateText, startMillis and
     * endMillis. The fragments get the handler so they can post messages 1 to 4 back. Only the day
     * fragment goes in now; the week fragment is added by switchShareContent.
     */
    private void showContentFragment() {
        if (dayFragment == null) {
            dayFragment = DayFragment.newInstance(handler, startMillis, endMillis, workId);
        }

        if (weekFragment == null) {
            weekFragment = WeekFragment.newInstance(handler, workId, currentDayMillis());
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.share_content_layout, dayFragment);
        fragmentTransaction.commit();
    }

    private void showDateArrow() {
        // The day text is restored first because week mode may have replaced it with yearMonth;
        // enabling the view lets taps reach the picker listener again.
        dateText.setText(selectedDate);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.calendar_arrow_down);
        dateText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        dateText.setEnabled(true);
    }

    private void showMonthLabel() {
        dateText.setText(yearMonth);
        Drawable drawable = null;
        // A null drawable removes the arrow, and a disabled view does not deliver taps to its
        // click listener.
        dateText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        dateText.setEnabled(false);
    }

    private void showMonthPicker() {
        // One dialog is created on first use and then reused through reshow, so its date listener
        // stays the one set here.
        if (calendarDialog == null) {
            calendarDialog = new CalendarDialog(
                    this,
                    new MonthView.OnDatePickedListener() {
                        @Override
                        public void onDatePicked(String date) {
                            loadPickedDate(date);
                            showPickedDate(date);
                        }
                    }
            );
            calendarDialog.show();
        } else {
            calendarDialog.reshow();
        }
    }


    public void switchShareContent(Fragment from, Fragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A fragment is added to the container the first time it is shown, which is how the week
        // fragment first appears; after that only hide and show are used, so both fragments stay
        // attached.
        if (!to.isAdded()) {
            transaction.add(R.id.share_content_layout, to);
            if (from.isAdded()) {
                transaction.hide(from);
            }
            transaction.commit();
        } else {
            transaction.hide(from).show(to).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_schedule_detail_layout);
        sdf = new SimpleDateFormat("yyyy-mm-dd");
        sdf2 = new SimpleDateFormat("yyyy-mm");
        EventBus.getDefault().register(this);
        readIntent();
        // Order matters: bindViews fills dateText and selectedDate, initDateRange sets the range,
        // and only then can showContentFragment read both.
        bindViews();
        initDateRange();
        initTitleAndFollow();
        showContentFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The dialog is created only when the picker is first opened, so it is null if the picker
        // was never used.
        if (calendarDialog != null) {
            calendarDialog.dismiss();
        }
    }

    /**
     * Only success is handled; a failed follow leaves the button as it was and shows nothing.
     */
    public void onEventMainThread(AddSharedUserEvent event) {
        if (event.success) {
            followButton.setText(getString(R.string.cancel_concern));
            following = true;
            DialogHelper.showFinishedDialogWithConfirm(this, R.drawable.finished,
                    getString(R.string.follow_success), null);
        }
    }

    public void onEventMainThread(DateSelectEvent dateSelectEvent) {
        // A DateSelectEvent forces day mode: the tabs, label and fragment are all switched, and
        // then the day fragment loads the event's start and end.
        dayTab.setSelected(true);
        weekTab.setSelected(false);
        showDateArrow();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateSelectEvent.startTime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        dateText.setText(year + "-" + month + "-" + day);
        selectedDate = dateText.getText().toString();
        switchShareContent(weekFragment, dayFragment);
        dayFragment.loadTimeRange(dateSelectEvent.startTime, dateSelectEvent.endTime);
    }

    public void onEventMainThread(CancelSharedUserEvent cancelSharedUserEvent) {
        boolean isSuccess = cancelSharedUserEvent.success;
        if (isSuccess) {
            following = false;
            followButton.setText(getString(R.string.concern));
            DialogHelper.showFinishedDialogWithConfirm(this, R.drawable.finished,
                    getString(R.string.cancel_follow_success), null);
        } else {
            ToastUtil.show(this, getString(R.string.try_again));
        }

        // Dismissed after either branch, closing the dialog that confirmUnfollow showed.
        LoadingDialog.dismiss();
    }
}
