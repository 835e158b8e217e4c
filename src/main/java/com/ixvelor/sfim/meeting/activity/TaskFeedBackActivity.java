/*
 * Lets the user choose how a task's progress reminder works (none, at the deadline, or at a custom
 * date and time) and returns that choice to the calling screen. onCreate finds the views, wires
 * the three option rows and an action-bar "complete" button, then restores the incoming choice
 * from the intent. The selection lives in feedbackType, feedbackTime and the text of
 * feedbackTimeView. The row handlers and the picker callback update these, and the complete button
 * packs them into the result intent.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.meeting.ui.DateTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskFeedBackActivity extends TActionBarActivity {

    private static final String TAG = "TaskFeedBackActivity";

    private RelativeLayout noAlarmLayout;//不进行提醒
    private RelativeLayout alarmAsFinishLayout;//为截止时间进行提醒
    private RelativeLayout alarmByCustomLayout;//自定义提醒
    private TextView feedbackTimeView;

    private ImageView noAlarmChoosed;
    private ImageView finishChoosed;
    private ImageView customChoosed;

    // 1 = no reminder, 2 = remind at deadline, 3 = custom time
    private int feedbackType = 0;
    private int pendingFlag = 0;
    /**
     * Epoch milliseconds of the custom reminder, including the year the picker chose; it stays 0
     * until a custom time is confirmed or passed in.
     */
    private long feedbackTime = 0L;
    /**
     * The first five characters of the picker's date string, the year and its 年 sign, kept so a
     * full dated time can be parsed.
     */
    private String yearPrefix;

    /**
     * Only types 1 and 2 are handled here. Any other value, 3 included, returns before touching
     * the custom mark or feedbackType, so the custom state is set only by the picker callback or
     * by readIntentExtras.
     */
    private void showFeedbackType(int type) {
        switch (type) {
            case 1:
                noAlarmChoosed.setVisibility(View.VISIBLE);
                finishChoosed.setVisibility(View.GONE);
                break;

            case 2:
                noAlarmChoosed.setVisibility(View.GONE);
                finishChoosed.setVisibility(View.VISIBLE);
                break;

            default:
                return;
        }

        customChoosed.setVisibility(View.GONE);
        feedbackTimeView.setVisibility(View.GONE);
        feedbackType = type;
    }

    private void showTimePicker(long time) {
        DateTimePickerDialog timePicker = new DateTimePickerDialog(TaskFeedBackActivity.this,
                new DateTimePickerDialog.OnConfirmListener() {
                    @Override
                    public boolean onConfirm(String s, String s2, String s3) {
                        // s is expected in the yyyy年MM月dd日 form. Characters 0 to 4 hold the year
                        // with 年 and characters 5 to 10 hold the month and day, so these two
                        // substrings split it; s2 and s3 are used as hour and minute.
                        yearPrefix = s.substring(0, 5);
                        String timeStr = s.substring(5, 11) + " " + s2 + ":" + s3;

                        long timeMsToServer = 0;
                        long timeMsToShow = 0;
                        try {
                            // Parsing without a year gives a time in 1970, used only to format the
                            // label back in the same pattern; the yearful parse below is the
                            // stored value. A parse that throws leaves its value at 0, so
                            // feedbackTime can end as 0.
                            Date dateToShow = new SimpleDateFormat("MM月dd日 HH:mm").parse(timeStr);
                            timeMsToShow = dateToShow.getTime();

                            Date dateToServer = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(yearPrefix+timeStr);
                            timeMsToServer = dateToServer.getTime();
                        } catch (ParseException e) {
                            Log.e(TAG, e.getMessage());
                        }

                        feedbackTime = timeMsToServer;
                        feedbackTimeView.setText(new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(timeMsToShow)));
                        feedbackTimeView.setVisibility(View.VISIBLE);

                        customChoosed.setVisibility(View.VISIBLE);

                        noAlarmChoosed.setVisibility(View.GONE);
                        finishChoosed.setVisibility(View.GONE);
                        feedbackType = 3;
                        return false;
                    }
                });
        timePicker.setTimestamp(time);
    }

    private void initViews() {
        noAlarmLayout = (RelativeLayout)findViewById(R.id.layout_no_alarm);
        alarmAsFinishLayout = (RelativeLayout)findViewById(R.id.layout_alarm_as_finish);
        alarmByCustomLayout = (RelativeLayout)findViewById(R.id.layout_alarm_by_custom);
        noAlarmChoosed = (ImageView)findViewById(R.id.task_feedback_no_alrm_choosed);
        finishChoosed = (ImageView)findViewById(R.id.task_feedback_finish_choosed);
        customChoosed = (ImageView)findViewById(R.id.task_feedback_custom_choosed);
        feedbackTimeView = (TextView)findViewById(R.id.tv_feedback_time);
        // The complete button is added only after feedbackTimeView is found, since its handler
        // reads that view's text when tapped.
        setupCompleteAction();
    }

    private void bindClickListeners() {
        noAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEventParam("Task_Progress_tap", "type", "No_reminding");
                showFeedbackType(1);
            }
        });

        alarmAsFinishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEventParam("Task_Progress_tap", "type", "Re_Deadline");
                showFeedbackType(2);
            }
        });

        alarmByCustomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEventParam("Task_Progress_tap", "type", "Custom_reminding");
                // showFeedbackType ignores type 3, so the previous mark stays visible until the
                // picker confirms a time and switches the screen to custom.
                showFeedbackType(3);
                showTimePicker(TimeUtils.nextHalfHour());
            }
        });
    }

    private void readIntentExtras() {
        // A missing extra defaults to 2, remind at deadline. For type 3, showFeedbackType returns
        // early, so the block below sets the custom mark and shows the label passed in rather than
        // reformatting feedback_time.
        feedbackType = getIntent().getIntExtra("feedback_type", 2);
        showFeedbackType(feedbackType);
        if(feedbackType == 3) {
            feedbackTime = getIntent().getLongExtra("feedback_time", 0);
            String time = getIntent().getStringExtra("feedback_time_text");

            feedbackTimeView.setVisibility(View.VISIBLE);
            customChoosed.setVisibility(View.VISIBLE);
            noAlarmChoosed.setVisibility(View.GONE);
            finishChoosed.setVisibility(View.GONE);
            feedbackTimeView.setText(time);
        }
    }

    private void setupCompleteAction() {
        TextView textView = ActionBarRightViews.addRightTextView(this, getString(R.string.complete));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String timeStr = feedbackTimeView.getText().toString();
                    Intent intent = new Intent();
                    // The result keys contain spaces, unlike the underscored keys read in
                    // readIntentExtras, so the caller must read these exact names. The time is
                    // sent as a decimal string, and the label text is sent even when it is hidden.
                    intent.putExtra("feedback type", feedbackType);
                    intent.putExtra("feedback time", timeStr);
                    intent.putExtra("feedback date", String.valueOf(feedbackTime));

                    setResult(RESULT_OK, intent);
                    finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_feedback);

        // Views must be found before listeners are bound and before readIntentExtras changes their
        // visibility; otherwise these calls would hit null fields.
        initViews();
        bindClickListeners();
        readIntentExtras();
    }
}
