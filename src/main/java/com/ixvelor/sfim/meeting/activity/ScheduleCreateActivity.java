/*
 * Creates a new personal schedule entry, or edits an existing one when a ScheduleDetailBean comes
 * in the intent. onCreate reads the intent and sets default times from the next half hour, using a
 * passed calendar date if one is given. It then wires the listeners, overwrites the fields from
 * the bean and sets modifyType, which the title, cursor placement, save and exit logic all branch
 * on. save checks the time range and starts a create or update task, and its result comes back as
 * a ScheduleCreateEvent over EventBus. Back presses and outside touches are routed through
 * handlers that protect typed content and the keyboard state.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleCreateEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleCreateEvent.ModifyType;
import com.ixvelor.sfim.common.task.ScheduleDetailTask;
import com.ixvelor.sfim.common.task.ScheduleDetailUpdateTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.model.ScheduleDetailBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.meeting.ui.DateTimePickerDialog;
import com.ixvelor.sfim.schedule.bean.CalendarBean;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleCreateActivity extends TActionBarActivity {
    private static final String LOG_TAG = ScheduleCreateActivity.class.getSimpleName();
    private EditText contentEdit;

    private View beginLayout;

    private View endLayout;

    private TextView beginText;

    private TextView endText;

    private Button completeButton;

    /**
     * Length of the content after the last change; any non-zero value enables the complete button.
     */
    private int textLength = 0;

    /**
     * CREATE or MODIFY, set by populateFields. It is null before that, and in that case
     * confirmExit simply finishes.
     */
    public ModifyType modifyType;

    /**
     * Start and end in epoch milliseconds; showTimePicker treats a beginTime of 0 as no start
     * chosen.
     */
    private long beginTime;

    private long endTime;

    private String content;

    /**
     * Content as loaded for editing; confirmExit compares the field against it to detect changes.
     */
    private String originalContent;

    /**
     * Id of the edited schedule. It is sent with the update and used to open its detail screen
     * afterwards, and it is unset in create mode.
     */
    private String scheduleId;

    private CalendarBean calendarBean;

    private ScheduleDetailBean detailBean;

    /**
     * Opens in create mode, with default times from the next half hour.
     */
    public static void start(Context context) {
        Intent intent = new Intent();

        intent.setClass(context, ScheduleCreateActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens in edit mode; readIntent reads the bean back under "bean" and populateFields switches
     * to MODIFY.
     */
    public static void startWithDetail(Context context, ScheduleDetailBean detailBean) {
        Intent intent = new Intent();

        intent.setClass(context, ScheduleCreateActivity.class);
        intent.putExtra("bean", detailBean);
        context.startActivity(intent);
    }

    /**
     * Opens in create mode, with the default start taken from the given calendar date.
     */
    public static void startWithDate(Context context, CalendarBean bean) {
        Intent intent = new Intent();
        intent.putExtra("curdate", bean);
        intent.setClass(context, ScheduleCreateActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the picker at the given timestamp. Confirming a start also moves the end to one hour
     * later. Confirming an end needs a start and keeps the picked value even if it is before the
     * start, which validateTimeRange rejects at save time.
     */
    private void showTimePicker(final boolean isFrom, long time) {
        new DateTimePickerDialog(this, new DateTimePickerDialog.OnConfirmListener() {

            @Override
            public boolean onConfirm(String date, String hour, String minute) {
                long tmpTime = 0;

                // The picker's date string is cut to its first 11 characters, the length of a
                // yyyy年MM月dd日 date (4+1+2+1+2+1), and then joined with hour and minute; hour "09"
                // and minute "30" give "<date> 09:30".
                final String selectDateStr = date.substring(0, 11) + " " + hour + ":" + minute;

                final SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                try {
                    // If parsing fails the error is logged and tmpTime stays 0, so the chosen
                    // field becomes epoch zero.
                    tmpTime = formatter1.parse(selectDateStr).getTime();
                } catch (ParseException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
                if (isFrom) {
                    beginTime = tmpTime;
                    beginText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(beginTime)));

                    // The end is reset to start plus 3,600,000 ms, so a 09:30 start gives a 10:30
                    // end.
                    endTime = beginTime + 60 * 60 * 1000;
                    endText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(endTime)));
                    Analytics.onEvent("sched_starttime_tap");
                } else {
                    // beginTime is 0 only when no start was set or a start failed to parse; in
                    // that case the end pick is refused with a toast.
                    if (beginTime == 0) {
                        ToastUtil.show(ScheduleCreateActivity.this,
                                ScheduleCreateActivity.this.getResources().getString(R.string.select_meeting_start_time));
                        return false;
                    }

                    endTime = tmpTime;
                    endText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(endTime)));
                }

                return false;
            }

        }).setTimestamp(time);
    }

    private void selectContentEnd() {
        // Only in edit mode, where populateFields has put existing text into the field, is the
        // cursor moved to the end.
        if (ModifyType.MODIFY == modifyType) {
            final String content = contentEdit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                contentEdit.setSelection(content.length());
            }
        }
    }

    private void readIntent() {
        final Intent intent = getIntent();
        // A curdate extra affects only the default start time computed in bindViews.
        if (intent.hasExtra("curdate")) {
            this.calendarBean = (CalendarBean) intent.getSerializableExtra("curdate");
        }

        if (intent.hasExtra("bean")) {
            this.detailBean = (ScheduleDetailBean) intent.getSerializableExtra("bean");
        }
    }

    private void populateFields() {
        // A bean switches the screen to edit mode and replaces the default times from bindViews
        // with the stored ones.
        if (detailBean != null) {
            this.scheduleId = detailBean.getScheduleID();
            this.beginTime = detailBean.getBeginTime();
            this.endTime = detailBean.getEndTime();
            this.content = detailBean.getContent();
            this.originalContent = content;

            this.modifyType = ModifyType.MODIFY;

            // Setting the text also fires the content watcher. The explicit enable below still
            // leaves the button enabled when the stored content is empty.
            contentEdit.setText(content);

            beginText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(beginTime)));

            endText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(endTime)));

            completeButton.setEnabled(true);
        } else {
            this.modifyType = ModifyType.CREATE;
        }
    }

    private void bindViews() {
        contentEdit = (EditText) findViewById(R.id.schedule_content);

        beginLayout = findViewById(R.id.schedule_begin);
        endLayout = findViewById(R.id.schedule_end);

        beginText = (TextView) findViewById(R.id.schedule_begin_text);
        endText = (TextView) findViewById(R.id.schedule_end_text);

        completeButton = (Button) findViewById(R.id.schedule_complete);
        // Disabled until content is typed or an existing schedule is loaded.
        completeButton.setEnabled(false);

        // The default start is the next half hour, taken from the passed calendar date if there is
        // one, and the default duration is one hour.
        beginTime = calendarBean != null ? TimeUtils.nextHalfHourOf(calendarBean) : TimeUtils.nextHalfHour();

        beginText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(beginTime)));

        endTime = beginTime + 60 * 60 * 1000;
        endText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(endTime)));
    }

    private void bindListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saving is enabled only while the field holds at least one character; clearing
                // the field disables it again.
                textLength = s.length();
                completeButton.setEnabled(textLength > 0 ? true : false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        beginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePicker(true, beginTime);
            }
        });

        endLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePicker(false, endTime);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private boolean validateTimeRange() {
        // Rejects empty or reversed ranges, for example a start and end both at 09:30.
        if (beginTime >= endTime) {
            ToastUtil.show(this, getString(R.string.start_time_tip));
            return false;
        }

        // Also rejects a range that runs into another day, as judged by TimeUtils.isDifferentDay.
        if (TimeUtils.isDifferentDay(beginTime, endTime)) {
            ToastUtil.show(this, getString(R.string.schedule_over_day));
            return false;
        }

        return true;
    }

    private void save() {
        if (!validateTimeRange()) {
            return;
        }

        content = contentEdit.getText().toString();
        // Edit mode sends the existing scheduleId and create mode sends an empty id. In both cases
        // onEventMainThread closes the loading dialog.
        if (modifyType == ModifyType.MODIFY) {
            Analytics.onEvent("reminder_modify_save");
            LoadingDialog.show(ScheduleCreateActivity.this, getString(R.string.schedule_modify));
            new ScheduleDetailUpdateTask(new ScheduleDetailBean(scheduleId, content, beginTime, endTime)).execute();
        } else if (modifyType == ModifyType.CREATE) {
            Analytics.onEvent("reminder_new_save");
            LoadingDialog.show(ScheduleCreateActivity.this, getString(R.string.schedule_create));
            new ScheduleDetailTask(new ScheduleDetailBean("", content, beginTime, endTime)).execute();
        }
    }

    private void updateTitle() {
        if (modifyType == ModifyType.CREATE) {
            this.setTitle(getString(R.string.create_person_memo));
        } else if (modifyType == ModifyType.MODIFY) {
            this.setTitle(getString(R.string.modify_person_memo));
        }
    }

    private void confirmExit() {
        // In create mode, any typed text brings up a confirmation before the screen closes.
        if (ModifyType.CREATE == modifyType) {
            final String content = contentEdit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                final String confirmExitStr = getString(R.string.clear_moment_content);
                final String cancleLabel = getString(R.string.cancel);
                final String confirmLabel = getString(R.string.confirm);

                DialogHelper.showTwoButtonTipDialog(this, confirmExitStr, cancleLabel, confirmLabel,
                        new DialogHelper.ConfirmListener() {

                            @Override
                            public void onConfirm(String result) {
                                ScheduleCreateActivity.this.finish();
                            }
                        });
            } else {
                ScheduleCreateActivity.this.finish();
            }
        } else if (ModifyType.MODIFY == modifyType) {
            final String currentContent = contentEdit.getText().toString();
            // In edit mode, confirmation is asked when the text was cleared or differs from what
            // was loaded; unchanged text closes directly.
            if (TextUtils.isEmpty(currentContent) || !currentContent.equals(originalContent)) {
                final String confirmExitStr = getString(R.string.clear_moment_content);
                final String cancleLabel = getString(R.string.cancel);
                final String confirmLabel = getString(R.string.confirm);

                DialogHelper.showTwoButtonTipDialog(this, confirmExitStr, cancleLabel, confirmLabel,
                        new DialogHelper.ConfirmListener() {

                            @Override
                            public void onConfirm(String result) {
                                ScheduleCreateActivity.this.finish();
                            }
                        });
            } else {
                ScheduleCreateActivity.this.finish();
            }
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_create_layout);

        // Registered before any save can start, so the ScheduleCreateEvent result reaches this
        // activity.
        EventBus.getDefault().register(this);

        // Order matters: bindViews needs calendarBean from readIntent, populateFields overwrites
        // the defaults from bindViews, and the title and cursor depend on the modifyType that
        // populateFields sets.
        readIntent();
        bindViews();
        bindListeners();
        populateFields();
        updateTitle();

        selectContentEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a pending task's result from being delivered after destruction.
        EventBus.getDefault().unregister(this);
    }

    // Hides the soft keyboard when a touch lands outside the content field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event always continues to normal dispatch
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mInputMethodManager.isActive()) {

                final int touchX = (int) ev.getX();
                final int touchY = (int) ev.getY();

                // A touch inside the content field keeps the keyboard open.
                if (!ScreenUtil.isPointInView(contentEdit, touchX, touchY)) {
                    ActivityChecker.hideSoftInput(this);
                }

            }

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-content check instead of finishing directly.
        confirmExit();
    }

    public void onEventMainThread(ScheduleCreateEvent event) {
        LoadingDialog.dismiss();
        String message = "";
        // On failure, a non-empty scheduleId selects the save-failed message, otherwise the
        // create-failed or modify-failed one is used; the screen stays open in both cases.
        if (event.type == ModifyType.CREATE) {
            if (event.success) {
                message = getString(R.string.schedule_create_sccuess);
                DialogHelper.showFinishedDialog(ScheduleCreateActivity.this, R.drawable.finished, message,
                        new DialogHelper.FinishListener() {

                            @Override
                            public void onFinished() {
                                ScheduleCreateActivity.this.finish();
                            }
                        });

            } else {
                if (!TextUtils.isEmpty(event.scheduleId)) {// 创建成功保存失败
                    message = this.getString(R.string.schedule_save_faild);
                } else {
                    message = getString(R.string.schedule_create_faild);
                }

                ToastUtil.show(this, message);
            }
        } else if (event.type == ModifyType.MODIFY) {
            if (event.success) {
                message = getString(R.string.schedule_modify_sccuess);
                DialogHelper.showFinishedDialog(ScheduleCreateActivity.this, R.drawable.finished, message,
                        new DialogHelper.FinishListener() {

                            @Override
                            public void onFinished() {
                                // After a successful edit, the finished dialog reopens the
                                // schedule's detail screen before closing this one.
                                ScheduleDetailActivity.start(scheduleId,
                                        ScheduleCreateActivity.this);
                                ScheduleCreateActivity.this.finish();
                            }
                        });
            } else {
                if (!TextUtils.isEmpty(event.scheduleId)) {// 修改成功保存失败
                    message = this.getString(R.string.schedule_save_faild);
                } else {
                    message = getString(R.string.schedule_modify_faild);
                }

                ToastUtil.show(this, message);
            }
        }

    }

}
