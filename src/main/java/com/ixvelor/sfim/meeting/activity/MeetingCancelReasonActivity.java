package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.meeting.CancelCycleEvent;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleRefreshEvent;
import com.ixvelor.sfim.common.http.meeting2.CancelCycleRequest;
import com.ixvelor.sfim.common.http.meeting2.CancelMeetingRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Asks why a meeting (extras "meetingid"; "iscycle" true cancels the whole series) is cancelled
 * and cancels it. On success the schedule lists are told to reload and the screen closes with
 * RESULT_OK.
 */
public class MeetingCancelReasonActivity extends TActionBarActivity {

    private String meetingId;
    private boolean cycle;
    private EditText reasonEdit;

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent(context, MeetingCancelReasonActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, Intent extras) {
        Intent intent = new Intent(activity, MeetingCancelReasonActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetingId = getIntent().getStringExtra("meetingid");
        cycle = getIntent().getBooleanExtra("iscycle", false);
        setTitle(cycle ? "取消周期会议" : "取消会议");

        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        reasonEdit = new EditText(this);
        reasonEdit.setHint("请输入取消原因");
        reasonEdit.setMinLines(4);
        layout.addView(reasonEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button confirm = new Button(this);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(confirm, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        EventBus.getDefault().register(this);
    }

    private void submit() {
        String reason = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.show(this, "请输入取消原因");
            return;
        }
        LoadingDialog.show(this, getString(R.string.loading));
        if (cycle) {
            new CancelCycleRequest(meetingId, reason).execute();
        } else {
            new CancelMeetingRequest(meetingId, reason).execute();
        }
    }

    public void onEventMainThread(CancelCycleEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            EventBus.getDefault().post(new ScheduleRefreshEvent());
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(this, TextUtils.isEmpty(event.message) ? getString(R.string.try_again) : event.message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
