/*
 * Shows one schedule entry, loaded by the ID passed in the "scheduleID" extra, and lets the user
 * edit or delete it from an action sheet. onCreate registers with EventBus, binds the views, adds
 * the more button and then starts TokenTask behind a loading dialog. The ScheduleGetEvent handler
 * dismisses that dialog and fills content, scheduleId, beginTime and endTime. Those fields are the
 * state that the modify item and deleteSchedule later read, so until a get event succeeds they
 * still hold null and zero. The delete path runs IdTask and finishes in the ScheduleDeleteEvent
 * handler.
 */
package com.ixvelor.sfim.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleDeleteEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleGetEvent;
import com.ixvelor.sfim.common.task.IdTask;
import com.ixvelor.sfim.common.task.TokenTask;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ScheduleDetailBean;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日程详情
 */
public class ScheduleDetailActivity extends TActionBarActivity {
    private TextView scheduleDetailView;
    private TextView scheduleDateView;
    private ImageView moreButton;

    private String content;
    private String scheduleId;
    private long beginTime;
    private long endTime;

    /**
     * Builds "begin - end" from the full begin date and time but only the end's hour and minute,
     * so a range that crosses midnight shows no end date. The end minute is padded by hand and the
     * hour is not: an end at 9:05 gives "... - 9:05", and one at 14:30 gives "... - 14:30". Both
     * parts use the device's default time zone.
     */
    private String formatTimeRange(long begin, long end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String beginDate = sdf.format(new Date(begin));

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end);
        int endHour = endCal.get(Calendar.HOUR_OF_DAY);
        int endMinuet = endCal.get(Calendar.MINUTE);
        String result = "";
        if (endMinuet < 10) {
            result = beginDate + " - " + endHour + ":0" + endMinuet;
        } else {
            result = beginDate + " - " + endHour + ":" + endMinuet;
        }

        return result;
    }

    private void loadSchedule() {
        // The key must match the one start() writes; if the extra is missing, scheduleId is null
        // and is still handed to the task.
        scheduleId = getIntent().getStringExtra("scheduleID");

        // The dialog stays up until the ScheduleGetEvent handler dismisses it, on success or
        // failure.
        LoadingDialog.show(this, getString(R.string.data_loading));
        TokenTask tokenTask = new TokenTask(scheduleId);
        tokenTask.execute();
    }

    public static void start(String scheduleID, Context context) {
        Intent intent = new Intent();
        // Uses the same "scheduleID" key that loadSchedule reads back.
        intent.putExtra("scheduleID", scheduleID);

        intent.setClass(context, ScheduleDetailActivity.class);
        context.startActivity(intent);
    }

    private void bindViews() {
        scheduleDetailView = (TextView) findViewById(R.id.schedule_detail);
        scheduleDateView = (TextView) findViewById(R.id.schedule_date);
    }

    private void initMoreButton() {
        moreButton = ActionBarRightViews.addRightImageView(this,
                R.drawable.icon_more_selector);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
    }

    private void showActionSheet() {
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getResources().getString(R.string.modify),
                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Built from the fields last filled by ScheduleGetEvent; if that
                                // event has not yet succeeded, content is null and both times are
                                // 0.
                                ScheduleDetailBean scheduleDetail = new ScheduleDetailBean(scheduleId, content, beginTime, endTime);
                                ScheduleCreateActivity.startWithDetail(ScheduleDetailActivity.this, scheduleDetail);

                                // 添加事件上传
                                Analytics.onEvent("reminder_modify_tap");

                                // This screen closes once the editor is started, so going back
                                // from the editor does not land on this detail view.
                                finish();

                            }
                        })
                .addSheetItem(getResources().getString(R.string.del),
                        ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                DialogHelper.showTwoButtonTipDialog(ScheduleDetailActivity.this,
                                        getString(R.string.delete_or_not),
                                        getString(R.string.cancel),
                                        getString(R.string.confirm),
                                        new DialogHelper.ConfirmListener() {
                                            @Override
                                            public void onConfirm(String userName) {
                                                // 添加事件上传
                                                Analytics.onEventParam("reminder_del_tap", "src", "phone_detail");
                                                // Runs only after the user confirms the second
                                                // dialog; cancel leaves the schedule untouched.
                                                deleteSchedule();
                                            }
                                        }
                                );
                            }
                        }).show();
    }

    private void deleteSchedule() {
        // Dismissed by the ScheduleDeleteEvent handler whatever the result.
        LoadingDialog.show(this, getString(R.string.schedule_delete));
        IdTask idTask = new IdTask(scheduleId);
        idTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail_layout);
        // Registration comes before loadSchedule, so the activity is already a subscriber when the
        // load starts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        bindViews();
        initMoreButton();
        loadSchedule();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventMainThread methods on the UI thread, so views can be touched here
     * directly.
     */
    public void onEventMainThread(ScheduleDeleteEvent scheduleDeleteEvent) {
        LoadingDialog.dismiss();
        if (scheduleDeleteEvent.success) {
            MeetingListBean meetingListBean = new MeetingListBean();
            meetingListBean.setMeetingId(scheduleId);

            // On success the screen closes only when the finished dialog reports completion; on
            // failure it stays open and shows a toast.
            DialogHelper.showFinishedDialog(this,
                    R.drawable.finished,
                    getString(R.string.schedule_delete_success),
                    new DialogHelper.FinishListener() {
                        @Override
                        public void onFinished() {
                            finish();
                        }
                    }
            );
        } else {
            ToastUtil.show(this, getString(R.string.schedule_delete_faild));
        }
    }

    public void onEventMainThread(ScheduleGetEvent scheduleGetEvent) {
        LoadingDialog.dismiss();
        if (scheduleGetEvent.success) {
            ScheduleDetailBean scheduleDetailBean = scheduleGetEvent.schedule;
            // scheduleId is replaced by the ID in the returned bean, so modify and delete use that
            // value rather than the intent extra.
            scheduleId = scheduleDetailBean.getScheduleID();
            content = scheduleDetailBean.getContent();
            beginTime = scheduleDetailBean.getBeginTime();
            endTime = scheduleDetailBean.getEndTime();

            String scheduleDate = formatTimeRange(beginTime, endTime);
            scheduleDetailView.setText(content);
            scheduleDateView.setText(scheduleDate);
        } else {
            ToastUtil.show(this, getString(R.string.get_data_failed));
        }
    }

}
